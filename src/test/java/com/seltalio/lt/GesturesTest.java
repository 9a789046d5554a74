/*
 * Plays a two-channel rtsp list and sends synthetic touches to the player, checking what a tap, a
 * long press and vertical swipes on each half do, first live and then in VOD after the exit
 * dialog's toggle. The static touch helper builds every gesture as a down, a hold advanced on the
 * looper's clock, five moves and an up, all with the same down time so they form one gesture.
 * Volume is read through AudioManager and brightness through the window attributes.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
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

    /** A finger goes down at (x, fromY), is held holdMs, moves to toY in five steps and goes up. */
    static void touch(Activity activity, float x, float fromY, float toY, long holdMs) {
        // Every event shares this down time; event times grow past the hold so the moves come
        // after it.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // idleFor advances the looper's clock by the hold, so a timeout posted on down, such as a
        // long press, can fire; with 0 nothing delayed runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // A tap or long press, where fromY equals toY, sends no moves. Otherwise step i reaches
        // fromY + (toY - fromY) * i / 5; from height - 50 to height - 350 that is 60, 120, 180,
        // 240 and 300 pixels up.
        for (int i = 1; i <= 5 && fromY != toY; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs + i * 20, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        // The up comes 120 ms after the hold, later than the last move at 100 ms.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs + 120, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup shown last, if it is showing and holds the view. */
    private static PopupWindow popupWith(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Checking for the view id tells apart the channel list, settings, exit dialog and movie
        // panel, which are all read through getLatestPopupWindow.
        assertTrue(popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null);
        return popup;
    }

    @Test
    public void tapLongPressAndSwipes() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startNews$c_end\nOne,rtsp://127.0.0.1:1/one\nTwo,rtsp://127.0.0.1:1/two\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putString("epgApi", server.url("/epg"))
                .putString("weatherApi", server.url("/weather")).putString("vodApi", server.url("/vod")).commit();
        // Both rtsp addresses get media info so the player can prepare them.
        Harness.mediaForEveryAddress();
        Activity activity = Harness.start().get();
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        // The swipes below start 50 pixels from an edge and travel 300, so the window must be
        // taller than 400; the message reports the size when it is not.
        assertTrue(width + "x" + height, width > 100 && height > 400);

        // live: a tap opens the channel list, a long press the settings
        touch(activity, width / 2f, height / 2f, height / 2f, 0);
        popupWith(R.id.vg_channel_name).dismiss();
        // The same touch held for 1000 ms becomes a long press.
        touch(activity, width / 2f, height / 2f, height / 2f, 1000);
        popupWith(R.id.vg_setting_classification).dismiss();

        // upward / downward swipes on the left half raise / lower the volume, a step per move
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at 3 leaves room to rise: the 300-pixel upward swipe has five moves and ends at
        // 8, one step per move, and the downward one returns to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        touch(activity, width / 4f, height - 50, height - 350, 0);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_voluminfo).getVisibility());
        // The label shows the volume as a whole percent of the maximum, 8 * 100 / max with integer
        // division.
        assertEquals("音量   " + 8 * 100 / max + "%", Harness.text(activity, R.id.tv_voluminfo));
        touch(activity, width / 4f, 50, 350, 0);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Swipes change only the volume; the first channel is still playing.
        assertEquals("rtsp://127.0.0.1:1/one", Harness.playingAddress(activity));

        // switch to VOD in the exit dialog (Back); a tap opens the movie panel
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back opens the exit dialog, and its toggle switches to VOD, where a tap opens the movie
        // panel instead of the channel list.
        popupWith(R.id.btn_toggle_movie).getContentView().findViewById(R.id.btn_toggle_movie).performClick();
        touch(activity, width / 2f, height / 2f, height / 2f, 0);
        popupWith(R.id.movie_list).dismiss();

        // upward / downward swipes on the right half brighten / darken the screen
        touch(activity, width * 3 / 4f, height - 50, height - 350, 0);
        // In VOD an upward swipe on the right half must raise the window brightness above 80/255,
        // and the shared info label then starts with 明るさ.
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(String.valueOf(brightness), brightness > 80 / 255f);
        assertTrue(Harness.text(activity, R.id.tv_voluminfo), Harness.text(activity, R.id.tv_voluminfo).startsWith("明るさ"));
        touch(activity, width * 3 / 4f, 50, 350, 0);
        // The downward swipe must leave the brightness lower than the upward one did.
        assertTrue(activity.getWindow().getAttributes().screenBrightness < brightness);
        server.stop();
    }
}
