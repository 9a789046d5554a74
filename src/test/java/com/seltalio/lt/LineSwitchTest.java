/*
 * Drives line switching on channel N1, which has three lines a, b and c, with D-pad right and left
 * and with sideways swipes. After each step it checks that the video plays the new address and
 * that the bar and the loading banner both show its number. The sequence covers wrapping both
 * ways: right from c returns to a and left from a goes to c. A left-to-right swipe from c goes to
 * a, and a right-to-left swipe from a returns to c.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: left/right (and a horizontal swipe) on a non-live channel step through its lines, with wrap. */
@RunWith(RobolectricTestRunner.class)
public class LineSwitchTest {
    /**
     * N1's three '#'-separated addresses are its lines; N2 gives the list a second channel, and
     * nothing is served at these addresses.
     */
    private static final String LIST = "$c_startNews$c_end\n"
            + "N1,http://127.0.0.1/a#http://127.0.0.1/b#http://127.0.0.1/c\nN2,http://127.0.0.1/n2\n";

    @Test
    public void leftAndRightSwitchTheLine() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", LIST);
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        PlayerActivity activity = Harness.start().get();
        waitLine(activity, "a", 1);
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitLine(activity, "b", 2);
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitLine(activity, "c", 3);
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitLine(activity, "a", 1);
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        waitLine(activity, "c", 3);
        swipe(activity, 100, 250);
        waitLine(activity, "a", 1);
        swipe(activity, 250, 100);
        waitLine(activity, "c", 3);
        server.stop();
    }

    /** Waits until line n of 3 of N1 plays: the video view's address, "線路n/3" on the info bar and the banner. */
    private static void waitLine(PlayerActivity activity, String line, int n) {
        String address = "http://127.0.0.1/" + line;
        // Both the address and the banner text must match before the asserts; the bar's 線路n/3 is
        // then checked without any further wait.
        Harness.idleUntil(() -> address.equals(Harness.playingAddress(activity))
                && ("N1 [線路" + n + "/3]").equals(Harness.text(activity, R.id.ez_tv_channel_name)));
        assertEquals(address, Harness.playingAddress(activity));
        assertEquals("線路" + n + "/3", Harness.text(activity, R.id.tv_source));
        assertEquals("N1 [線路" + n + "/3]", Harness.text(activity, R.id.ez_tv_channel_name));
    }

    /** A finger moving sideways from x0 to x1. */
    private static void swipe(PlayerActivity activity, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        // Sends four events 20 ms apart: DOWN at x0, MOVE at one third and two thirds of the way,
        // and UP at x1, always at y 200. For 100 to 250 the x values are 100, 150, 200 and 250.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x0 + (x1 - x0) * i / 3, 200, 0);
            activity.dispatchTouchEvent(event);
            // Each obtained event goes back to the MotionEvent pool once it has been dispatched.
            event.recycle();
        }
        // Runs whatever the gesture posted to the main looper before waitLine starts polling.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
