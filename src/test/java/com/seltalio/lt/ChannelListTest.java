/*
 * Runs the player activity under Robolectric against a local test server serving a two-group list,
 * then drives the channel list popup by key, focus, click and touch. It checks the text of both
 * columns and the colours and marks that follow the playing and focused rows. It also checks the
 * star read from the stored favourite, that choosing a channel plays it and closes the list, and
 * the auto-hide of a list opened by a tap.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the channel list (OK key), its two columns and colours, choosing a channel, auto-hide, stars. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    /**
     * Two groups of two channels. Group lines wrap the name in the start and end markers, and
     * channel lines are name, comma, address.
     */
    private static final String LIST = "$c_startNews$c_end\nN1,http://127.0.0.1/n1\nN2,http://127.0.0.1/n2\n"
            + "$c_startSport$c_end\nS1,http://127.0.0.1/s1\nS2,http://127.0.0.1/s2\n";

    @Test
    public void okShowsGroupsAndChannelsAndAChosenChannelPlays() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", LIST);
        // The favourite "2,1" means group 2 (Sport, after the favourites group and News), row 1,
        // which is S2.
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putString("liveFavorites", "2,1\n")
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        PlayerActivity activity = Harness.start().get();
        Harness.waitPlaying(activity, "n1");

        Harness.key(activity, KeyEvent.KEYCODE_ENTER);
        // Robolectric's shadow of the application returns the latest popup, here the list that
        // Enter opened.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        RecyclerView groups = list.getContentView().findViewById(R.id.vg_classification);
        RecyclerView channels = list.getContentView().findViewById(R.id.vg_channel_name);
        // The favourites group comes first, then the list's groups in order. Channels are numbered
        // across groups, so Sport starts at 3.
        assertEquals("マイコレクション|News|Sport", rows(groups, R.id.tv_classification));
        assertEquals("1 N1|2 N2", rows(channels, R.id.tv_channel_number, R.id.tv_channel_name));
        // the list opens on the playing channel: that row light with its mark, its group blue
        assertTrue(drawn(channels.getChildAt(0), R.id.tv_channel_name, R.color.lightwhite));
        assertTrue(drawn(groups.getChildAt(1), R.id.tv_classification, R.color.lightblue));
        assertEquals(View.VISIBLE, channels.getChildAt(0).findViewById(R.id.tv_channel_selector).getVisibility());

        groups.getChildAt(2).requestFocus();
        // Idling the main looper runs what the focus change queued, so the channel column is read
        // after it has been refilled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawn(groups.getChildAt(2), R.id.tv_classification, R.color.lightwhite));
        assertEquals("3 S1|4 S2", rows(channels, R.id.tv_channel_number, R.id.tv_channel_name));
        // the stored favourite (group 2, row 1) carries the star
        assertEquals(View.INVISIBLE, channels.getChildAt(0).findViewById(R.id.iv_flavor).getVisibility());
        assertEquals(View.VISIBLE, channels.getChildAt(1).findViewById(R.id.iv_flavor).getVisibility());

        // focus in the channels column: that row light, its group blue
        channels.getChildAt(0).requestFocus();
        assertTrue(drawn(channels.getChildAt(0), R.id.tv_channel_name, R.color.lightwhite));
        assertTrue(drawn(groups.getChildAt(2), R.id.tv_classification, R.color.lightblue));
        // Clicking row 1 of Sport chooses S2, which is channel 4.
        channels.getChildAt(1).performClick();
        Harness.waitPlaying(activity, "s2");
        assertFalse(list.isShowing());
        assertEquals("4", Harness.text(activity, R.id.tv_channel_bar_number));

        // a tap opens the list too; it hides itself after 10 s
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make the tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Waiting 9 s and then 1.1 s more puts the two checks on either side of the 10 s hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(again.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(again.isShowing());
        server.stop();
    }

    /** The rows' texts of the given views, a space between views and "|" between rows. */
    private static String rows(RecyclerView list, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int j = 0; j < ids.length; j++) {
                // The separator goes before every part except the first: "|" before a row's first
                // view and a space before the others, giving "1 N1|2 N2".
                out.append(i + j == 0 ? "" : j == 0 ? "|" : " ").append(((TextView) list.getChildAt(i).findViewById(ids[j])).getText());
            }
        }
        return out.toString();
    }

    /** Whether the row's text view is drawn in that colour. */
    private static boolean drawn(View row, int id, int color) {
        // Compares the resolved colour resource with the text colour currently in use.
        return ((TextView) row.findViewById(id)).getCurrentTextColor() == row.getContext().getColor(color);
    }
}
