/*
 * Drives PlayerActivity through Harness against a local TestServer that serves a two-group channel
 * list, and checks which address each D-pad key or right-half swipe switches playback to. Each
 * step waits on Harness.waitPlaying before the next input, because the switch completes on the
 * main looper and the next key must act on the new channel. The second half changes two live
 * settings and restarts the activity, so it relies on the last channel being remembered across the
 * restart and on the settings being committed before Harness.start.
 */
package com.seltalio.lt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 4: channel up/down by D-pad and by a vertical swipe on the right half; wrap, cross classify, reverse. */
@RunWith(RobolectricTestRunner.class)
public class ChannelZapTest {
    /**
     * Two groups: News with three channels and Sport with two. A line framed by the $c_start and
     * $c_end marks opens a group, and every other line is name,address; waitPlaying finds a
     * channel by the lower-case last part of its address.
     */
    private static final String LIST = "$c_startNews$c_end\nN1,http://127.0.0.1/n1\nN2,http://127.0.0.1/n2\n"
            + "N3,http://127.0.0.1/n3\n$c_startSport$c_end\nS1,http://127.0.0.1/s1\nS2,http://127.0.0.1/s2\n";

    @Test
    public void upAndDownChangeTheChannel() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", LIST);
        // Committed before the start so the activities read them on creation; the programme and
        // weather addresses point at the server so those requests stay local.
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        ActivityController<PlayerActivity> player = Harness.start();
        PlayerActivity activity = player.get();
        Harness.waitPlaying(activity, "n1");
        // "reverse" is on by default: up = next channel; without cross classify the group wraps
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_UP);
        Harness.waitPlaying(activity, "n2");
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Harness.waitPlaying(activity, "n1");
        // Down from n1, the first channel of News, wraps to n3, the group's last channel.
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Harness.waitPlaying(activity, "n3");
        // With reverse on, an upward swipe acts like up, so from n3 it wraps to n1.
        swipeUp(activity);
        Harness.waitPlaying(activity, "n1");

        // a channel chosen in the list: up/down go on from it
        Harness.key(activity, KeyEvent.KEYCODE_ENTER);
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RecyclerView) list.findViewById(R.id.vg_classification)).getChildAt(2).requestFocus();
        // Idling lets the focus on group row 2 fill the channel column with Sport's channels
        // before its first row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.vg_channel_name)).getChildAt(0).performClick();
        Harness.waitPlaying(activity, "s1");
        // Up now moves within Sport from S1 to S2, so the position follows the channel chosen in
        // the list.
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_UP);
        Harness.waitPlaying(activity, "s2");

        // reverse off and cross classify on, kept across a restart
        player.pause().stop().destroy();
        Harness.live().edit().putBoolean("reverseUDByScroll", false).putBoolean("crossClassify", true).commit();
        activity = Harness.start().get();
        // The restart resumes on S2, the last channel played.
        Harness.waitPlaying(activity, "s2");
        // With reverse off, up means the previous channel: S2 goes to S1.
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_UP);
        Harness.waitPlaying(activity, "s1");
        // Cross classify lets up pass the first channel of Sport to N3, the last of the previous
        // group; down crosses back to S1.
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_UP);
        Harness.waitPlaying(activity, "n3");
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Harness.waitPlaying(activity, "s1");
        // With reverse off, the upward swipe also means previous, so from S1 it crosses back to
        // N3.
        swipeUp(activity);
        Harness.waitPlaying(activity, "n3");
        server.stop();
    }

    /** A finger moving up on the right half of the screen. */
    private static void swipeUp(PlayerActivity activity) {
        // Three quarters of the display width lies in the right half.
        float x = activity.getResources().getDisplayMetrics().widthPixels * 0.75f;
        long t = SystemClock.uptimeMillis();
        // Four events for i from 0 to 3: down at y 300, moves to 250 and 200, and up at 150, each
        // 20 ms apart, so the finger travels 150 pixels upward.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, 300 - 50 * i, 0));
        }
        // Idling runs what the gesture posted before the caller starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
