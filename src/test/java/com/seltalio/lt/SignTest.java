/*
 * Checks how the player signs an address. The local server serves a two-channel list and a
 * sign-time reply, and the test sets the sign key and device uuid before start. The first channel
 * is checked against the served time. The test then removes the time route, switches to channel 2
 * by number, and checks that the device clock supplied the time within the seconds measured around
 * the switch.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.seltalio.lt.util.SignUtil;
import com.view.IJKVideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rule under job 2: an address without a known scheme gets "&t=<time>&sign=<digest>", the time
 * from the sign-time server, or the device clock when that server does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    @Test
    public void plainAddressIsSignedWithServerTimeElseDeviceClock() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_start直播$c_end\nSop,sop://live/1?id=7\nPlain,127.0.0.1/live/2?id=8\n");
        // The sign-time reply: seconds followed by a newline.
        server.routes.put("/ts", "1700000000\n");
        // The server root, so the sign-time request goes to this server and its /ts route.
        SplashActivity.serverUrl = server.url("");
        SplashActivity.signKey = "key9";
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putInt("codemodel", 1)
                .putString("uuid", "dev-1").commit();
        Harness.mediaForEveryAddress();
        PlayerActivity player = Harness.start().get();
        IJKVideoView ijk = player.findViewById(R.id.ijkplayer);

        Harness.idleUntil(() -> Harness.playingAddress(player) != null);
        // The digest input is the salt, then the time, the uuid and the key joined in that order:
        // "SIGN_SALT" + "1700000000" + "dev-1" + "key9".
        String sign = SignUtil.sign("SIGN_SALT1700000000dev-1key9");
        // The sop address plays as the server's own http address, with its path and query kept and
        // t and sign appended.
        assertEquals(server.url("/live/1?id=7&t=1700000000&sign=" + sign), Harness.playingAddress(player));
        // The user agent carries the same time and digest as "<time>-<sign>".
        assertEquals("1700000000-" + sign, ijk.getUserAgent());

        // Without the route, /ts gets a 404, which makes the app fall back to the device clock.
        server.routes.remove("/ts");
        // Whole seconds before and after the switch; the time used in the address must lie between
        // them.
        long before = System.currentTimeMillis() / 1000;
        // Digit 2 and then Enter choose channel 2; the player has no looper run here, and
        // idleUntil below does that.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Harness.idleUntil(() -> Harness.playingAddress(player).startsWith("127.0.0.1/live/2"));
        long after = System.currentTimeMillis() / 1000;
        String address = Harness.playingAddress(player);
        String prefix = "127.0.0.1/live/2?id=8&t=";
        assertTrue(address, address.startsWith(prefix));
        // The time is the text between "&t=" and "&sign=".
        long t = Long.parseLong(address.substring(prefix.length(), address.indexOf("&sign=")));
        assertTrue(address, t >= before && t <= after);
        assertEquals(prefix + t + "&sign=" + SignUtil.sign("SIGN_SALT" + t + "dev-1key9"), address);
        server.stop();
    }
}
