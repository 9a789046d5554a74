/*
 * Starts the player on three News and two Sport channels, then types channel numbers. A lone 4
 * waits out the 2 s timeout and plays S1, the fourth channel. 0 then 2 followed by Enter plays N2
 * at once.
 */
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
        Harness.waitPlaying(activity, "n1");
        View shown = activity.findViewById(R.id.tv_shownum);

        Harness.key(activity, KeyEvent.KEYCODE_4);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The display has three places filled from the right, with a dash for each digit not yet
        // typed.
        assertEquals("- - 4", Harness.text(activity, R.id.tv_shownum));
        // At 1.9 s the first channel still plays; 0.2 s later the 2 s timeout has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals("http://127.0.0.1/n1", Harness.playingAddress(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Harness.waitPlaying(activity, "s1");
        assertEquals(View.INVISIBLE, shown.getVisibility());
        assertEquals("4", Harness.text(activity, R.id.tv_channel_bar_number));

        Harness.key(activity, KeyEvent.KEYCODE_0);
        Harness.key(activity, KeyEvent.KEYCODE_2);
        // A leading zero counts as a typed digit, so only one dash remains.
        assertEquals("- 0 2", Harness.text(activity, R.id.tv_shownum));
        Harness.key(activity, KeyEvent.KEYCODE_ENTER);
        Harness.waitPlaying(activity, "n2");
        assertEquals(View.INVISIBLE, shown.getVisibility());
        server.stop();
    }
}
