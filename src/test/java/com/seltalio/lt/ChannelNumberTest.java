package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: digit keys show the number; after 2 s, or at once on Enter, that channel plays. */
@RunWith(RobolectricTestRunner.class)
public class ChannelNumberTest {
    private static final String LIST = "$c_startNews$c_end\nN1,http://127.0.0.1/n1\nN2,http://127.0.0.1/n2\n"
            + "N3,http://127.0.0.1/n3\n$c_startSport$c_end\nS1,http://127.0.0.1/s1\nS2,http://127.0.0.1/s2\n";

    @Test
    public void aTypedNumberPlaysItsChannel() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", LIST);
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        PlayerActivity activity = Harness.start().get();
        waitPlaying(activity, "n1");
        View shown = activity.findViewById(R.id.tv_shownum);

        key(activity, KeyEvent.KEYCODE_4);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("- - 4", Harness.text(activity, R.id.tv_shownum));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals("http://127.0.0.1/n1", Harness.playingAddress(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitPlaying(activity, "s1");
        assertEquals(View.INVISIBLE, shown.getVisibility());
        assertEquals("4", Harness.text(activity, R.id.tv_channel_bar_number));

        key(activity, KeyEvent.KEYCODE_0);
        key(activity, KeyEvent.KEYCODE_2);
        assertEquals("- 0 2", Harness.text(activity, R.id.tv_shownum));
        key(activity, KeyEvent.KEYCODE_ENTER);
        waitPlaying(activity, "n2");
        assertEquals(View.INVISIBLE, shown.getVisibility());
        server.stop();
    }

    /** Waits until the video view got the channel's address and the loading banner names it. */
    private static void waitPlaying(PlayerActivity activity, String name) {
        String address = "http://127.0.0.1/" + name;
        String banner = name.toUpperCase() + " [線路1/1]";
        Harness.idleUntil(() -> address.equals(Harness.playingAddress(activity))
                && banner.equals(Harness.text(activity, R.id.ez_tv_channel_name)));
        assertEquals(address, Harness.playingAddress(activity));
        assertEquals(banner, Harness.text(activity, R.id.ez_tv_channel_name));
    }

    private static void key(PlayerActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
