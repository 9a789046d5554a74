package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import com.warkiz.widget.IndicatorSeekBar;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 9: time shift on an rtsp source with the seek bar, the day keys and the way back to live. */
@RunWith(RobolectricTestRunner.class)
public class TimeShiftTest {
    private static final String LIVE = "rtsp://127.0.0.1:1/live/ts?auth=1";

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Local noon for the next hour, so that no step of the test meets midnight. */
    private static void noonZone() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
    }

    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    /** Waits out the 1 s after the last move (not before), then returns what the video view got. */
    private static String replayed(Activity activity, String before) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(before, Harness.playingAddress(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Harness.idleUntil(() -> !before.equals(Harness.playingAddress(activity)));
        return Harness.playingAddress(activity);
    }

    private static String hms(int seconds) {
        return String.format("%02d%02d%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Test
    public void seekBarDaysReplayAndBackToLive() throws Exception {
        noonZone();
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startShift$c_end\nTS," + LIVE + "\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        // live streams that do not end while the test runs
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        Activity activity = Harness.start().get();
        long started = System.currentTimeMillis();
        assertEquals(LIVE, Harness.playingAddress(activity));
        IndicatorSeekBar seek = activity.findViewById(R.id.ez_progressbar);

        // left shows the seek bar (and hides the info bar); left/right move it back from now
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_layout_ez).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.BottomEPG).getVisibility());
        int now = seek.getProgress();
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        int position = seek.getProgress();
        assertTrue(now + " -> " + position, position < now && position > now - 600);
        // one second after the last move the source replays from the bar's time
        String shifted = replayed(activity, LIVE);
        assertTrue(shifted, shifted.matches("rtsp://127\\.0\\.0\\.1:1/live/ts\\?auth=1&playseek="
                + day(0) + hms(position) + "-\\d{14}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_move_back_signal).getVisibility());

        // down: yesterday, which the next move replays from
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Harness.text(activity, R.id.ez_p_notice), Harness.text(activity, R.id.ez_p_notice).contains("(昨日)"));
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        position = seek.getProgress();
        String yesterday = replayed(activity, shifted);
        assertTrue(yesterday, yesterday.matches("rtsp://127\\.0\\.0\\.1:1/live/ts\\?auth=1&playseek="
                + day(-1) + hms(position) + "-\\d{14}"));

        // up twice: today, then past today (not yet broadcast); once more at once: back to live
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(Harness.text(activity, R.id.ez_p_notice), Harness.text(activity, R.id.ez_p_notice).contains("(今日)"));
        Thread.sleep(Math.max(0, started + 1900 - System.currentTimeMillis()));
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("まだ放送されていません! もう一度押すと、ライブストリームに戻ります。", ShadowToast.getTextOfLatestToast());
        assertEquals(yesterday, Harness.playingAddress(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        Harness.idleUntil(() -> LIVE.equals(Harness.playingAddress(activity)));
        assertEquals(LIVE, Harness.playingAddress(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_move_back_signal).getVisibility());
        server.stop();
    }
}
