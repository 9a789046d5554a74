package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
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
    private static final String LIST = "$c_startNews$c_end\nN1,http://127.0.0.1/n1\nN2,http://127.0.0.1/n2\n"
            + "N3,http://127.0.0.1/n3\n$c_startSport$c_end\nS1,http://127.0.0.1/s1\nS2,http://127.0.0.1/s2\n";

    @Test
    public void upAndDownChangeTheChannel() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", LIST);
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        ActivityController<PlayerActivity> player = Harness.start();
        PlayerActivity activity = player.get();
        waitPlaying(activity, "n1");
        // "reverse" is on by default: up = next channel; without cross classify the group wraps
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying(activity, "n2");
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitPlaying(activity, "n1");
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitPlaying(activity, "n3");
        swipeUp(activity);
        waitPlaying(activity, "n1");

        // a channel chosen in the list: up/down go on from it
        key(activity, KeyEvent.KEYCODE_ENTER);
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RecyclerView) list.findViewById(R.id.vg_classification)).getChildAt(2).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.vg_channel_name)).getChildAt(0).performClick();
        waitPlaying(activity, "s1");
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying(activity, "s2");

        // reverse off and cross classify on, kept across a restart
        player.pause().stop().destroy();
        Harness.live().edit().putBoolean("reverseUDByScroll", false).putBoolean("crossClassify", true).commit();
        activity = Harness.start().get();
        waitPlaying(activity, "s2");
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying(activity, "s1");
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying(activity, "n3");
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitPlaying(activity, "s1");
        swipeUp(activity);
        waitPlaying(activity, "n3");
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

    /** A finger moving up on the right half of the screen. */
    private static void swipeUp(PlayerActivity activity) {
        float x = activity.getResources().getDisplayMetrics().widthPixels * 0.75f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, 300 - 50 * i, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
