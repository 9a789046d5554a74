/*
 * Opens a channel whose stream takes 3 s to prepare and checks the overlays around it. During the
 * open the loading banner and the ad text must show, and the network speed is derived each second
 * from the bytes received. The ad must hide after its 3 s and the banner once playback starts.
 * With b_ezclock off the clock shows only while the channel list is open, and the ad returns on
 * the periodic timer. Received bytes are raised by writing ShadowTrafficStats' static total
 * directly.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: net speed, loading banner, clock and the periodic ad text. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    /** The device receives that many more bytes. */
    private static void receive(int bytes) {
        // The static total keeps growing and is never reset, so each readout depends only on how
        // much it grew during that second.
        int total = ReflectionHelpers.getStaticField(ShadowTrafficStats.class, "totalRxBytes");
        ReflectionHelpers.setStaticField(ShadowTrafficStats.class, "totalRxBytes", total + bytes);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void speedBannerClockAndAd() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startNews$c_end\nOne," + server.url("/one.m3u8") + "#" + server.url("/one-b.m3u8") + "\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather"))
                .putBoolean("b_ezclock", false).putInt("codemodel", 1).commit();
        SplashActivity.adText = "Big sale today";
        // The ad is expected to show for 3 s, matching the asserts below.
        SplashActivity.overlayDuration = 3;
        SplashActivity.overlayInterval = 0;
        // (decoder 1: the ijk view, whose player opens here) the stream takes 3 s to open and does not end while the test runs
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 3000));
        Activity activity = Harness.start().get();
        View banner = activity.findViewById(R.id.ez_loading);
        View clock = activity.findViewById(R.id.ez_time);
        View ad = activity.findViewById(R.id.tv_adtext);

        // while the channel opens: the banner with its name and line; the ad text; no clock
        Harness.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("One [線路1/2]", Harness.text(activity, R.id.ez_tv_channel_name));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Big sale today", Harness.text(activity, R.id.tv_adtext));
        assertEquals(View.INVISIBLE, clock.getVisibility());

        // the speed of each second, on the screen and on the banner
        receive(500 * 1024);
        // 500 KB arrive within one second, shown as 500KB/s both on the screen and on the banner.
        idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_netspeedinfo).getVisibility());
        assertEquals("500KB/s", Harness.text(activity, R.id.tv_netspeedinfo));
        assertEquals("500KB/s", Harness.text(activity, R.id.ez_tv_tipnetspeed));
        // 3500 KB in the next second is about 3.4 MB, shown as 3MB/s with no fraction.
        receive(3500 * 1024);
        idle(1000);
        assertEquals("3MB/s", Harness.text(activity, R.id.tv_netspeedinfo));
        // No bytes arrive in the third second, so the rate drops to 0KB/s.
        idle(1000);
        assertEquals("0KB/s", Harness.text(activity, R.id.tv_netspeedinfo));

        // the ad goes after its 3 s; the banner once the channel plays
        idle(1000);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // with the clock setting off, the clock shows only while the channel list is open
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The clock is checked 2 s after Enter, while the list is up, and again 9 s later, by
        // which time it must be hidden.
        idle(2000);
        assertEquals(View.VISIBLE, clock.getVisibility());
        idle(9000);
        assertEquals(View.INVISIBLE, clock.getVisibility());

        // the ad text comes back with the periodic timer (its first 6 s tick)
        Harness.idleUntil(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ad.getVisibility());
        server.stop();
    }
}
