package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 19: tap, long press and vertical swipes on the player screen, live and VOD. */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

    private static MotionEvent event(long down, long at, int action, float x, float y) {
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    private static void tap(Activity activity, float x, float y) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, x, y));
        activity.dispatchTouchEvent(event(down, down + 50, MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(Activity activity, float x, float y) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, x, y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.dispatchTouchEvent(event(down, down + 1000, MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A vertical swipe in five moves of 60 px (upwards when toY is above fromY). */
    private static void swipe(Activity activity, float x, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, x, fromY));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(event(down, down + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5));
        }
        activity.dispatchTouchEvent(event(down, down + 120, MotionEvent.ACTION_UP, x, toY));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup window shown last, with the view of the given id in it. */
    private static PopupWindow popupWith(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        assertTrue("popup not showing", popup.isShowing());
        assertNotNull("popup without view " + id, popup.getContentView().findViewById(id));
        return popup;
    }

    @Test
    public void tapLongPressAndSwipes() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startNews$c_end\nOne,rtsp://127.0.0.1:1/one\nTwo,rtsp://127.0.0.1:1/two\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather"))
                .putString("vodApi", server.url("/vod")).commit();
        Harness.mediaForEveryAddress();
        Activity activity = Harness.start().get();
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        assertTrue(width + "x" + height, width > 100 && height > 300);

        // live: a tap opens the channel list
        tap(activity, width / 2f, height / 2f);
        PopupWindow list = popupWith(R.id.vg_channel_name);
        list.dismiss();

        // a long press opens the settings
        longPress(activity, width / 2f, height / 2f);
        popupWith(R.id.vg_setting_classification).dismiss();

        // an upward swipe on the left half raises the volume, step by step
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        swipe(activity, width / 4f, height - 50, height - 350);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("音量   " + 8 * 100 / max + "%", Harness.text(activity, R.id.tv_voluminfo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_voluminfo).getVisibility());
        // and a downward one lowers it
        swipe(activity, width / 4f, 50, 350);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("rtsp://127.0.0.1:1/one", Harness.playingAddress(activity));

        // switch to VOD in the exit dialog (Back)
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        popupWith(R.id.btn_toggle_movie).getContentView().findViewById(R.id.btn_toggle_movie).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // VOD: a tap opens the movie panel
        tap(activity, width / 2f, height / 2f);
        popupWith(R.id.movie_list).dismiss();

        // an upward swipe on the right half brightens the screen
        swipe(activity, width * 3 / 4f, height - 50, height - 350);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(String.valueOf(brightness), brightness > 80 / 255f);
        assertTrue(Harness.text(activity, R.id.tv_voluminfo), Harness.text(activity, R.id.tv_voluminfo).startsWith("明るさ"));
        swipe(activity, width * 3 / 4f, 50, 350);
        assertTrue(activity.getWindow().getAttributes().screenBrightness < brightness);
        server.stop();
    }
}
