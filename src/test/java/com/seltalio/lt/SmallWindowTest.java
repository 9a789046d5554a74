/*
 * Checks the small-window flow from the settings menu. With the overlay permission off, the row
 * opens the system permission screen and leaves the video where it is. With the permission on, the
 * video is moved into a window over the screen, the home screen is started, and playback goes on
 * at the same address. A tap on the floating video shows a popup whose buttons pause and resume
 * playback, and whose close button puts the video back as the first child of its old parent.
 * windows() reads the views Robolectric's window manager holds, to tell whether the video is
 * floating.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import com.view.IJKVideoView;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Job 18: the small window: the video floats with play/pause/close; close puts it back. */
@RunWith(RobolectricTestRunner.class)
public class SmallWindowTest {

    @Test
    public void smallWindowRowFloatsTheVideoAndCloseRestoresIt() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_start新闻$c_end\nCCTV1,http://127.0.0.1:1/a1.m3u8\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putInt("codemodel", 1)
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather?")).commit();
        Harness.mediaForEveryAddress();
        PlayerActivity activity = Harness.start().get();
        IJKVideoView video = activity.findViewById(R.id.ijkplayer);
        // Waits until the first channel is playing before moving the video.
        Harness.idleUntil(video::isPlaying);
        // The original parent, kept to compare with after the video floats and after it returns.
        ViewParent parent = video.getParent();

        // without the overlay permission the row asks for it
        ShadowSettings.setCanDrawOverlays(false);
        PopupWindow menu = SettingsMenuTest.openMenu(activity);
        SettingsMenuTest.choose(menu, "設定を適用する", "小窓再生　");
        // The row starts the overlay permission screen and leaves the video in its layout.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertSame(parent, video.getParent());

        ShadowSettings.setCanDrawOverlays(true);
        // The same row again, now with the permission granted.
        SettingsMenuTest.choose(menu, "設定を適用する", "小窓再生　");
        menu.dismiss();
        assertNotSame(parent, video.getParent());
        assertTrue(windows(activity).contains(video));
        // The app also starts the home screen, so only the small window stays over it.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // One second of looper time, then the test waits until the floating video plays again at
        // the same address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.idleUntil(video::isPlaying);
        assertEquals("http://127.0.0.1:1/a1.m3u8", video.getVideoPath());
        assertTrue(video.isPlaying());

        // a tap on the small window shows its controls: play/pause, close
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        PopupWindow controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(controls.isShowing());
        View playPause = controls.getContentView().findViewById(R.id.start_play);
        // The first click pauses playback and the second resumes it.
        playPause.performClick();
        assertFalse(video.isPlaying());
        playPause.performClick();
        assertTrue(video.isPlaying());
        controls.getContentView().findViewById(R.id.btn_close).performClick();
        assertSame(parent, video.getParent());
        // The video goes back as the parent's first child.
        assertEquals(0, ((ViewGroup) parent).indexOfChild(video));
        assertFalse(windows(activity).contains(video));
        server.stop();
    }

    /** The views added to the window manager (the windows over the screen). */
    private static List<View> windows(Context context) {
        // Robolectric's window manager shadow lists every view added to it; a floating video
        // appears in this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
