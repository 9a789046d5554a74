/*
 * Runs a time shift on one rtsp channel whose address already has a query, using the seek bar, the
 * day keys and the return to live. After the start, the left and right keys move the bar, and
 * replayed checks the one-second delay before the new address. The up and down keys switch the day
 * shown in the notice text. The clock is pinned to local noon and every source reports 24 hours,
 * so the bar position in seconds maps straight to today's HHmmss.
 */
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
import java.util.Date;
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
    /**
     * Holds a query, so the shifted address must append playseek with & rather than ?.
     */
    private static final String LIVE = "rtsp://127.0.0.1:1/live/ts?auth=1";

    /**
     * Only idles, without moving the looper clock, so a delayed replay stays pending until
     * replayed moves time on.
     */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits out the second after the last move, then returns the address the video view got. */
    private static String replayed(Activity activity, String before) {
        // At 900 ms the address must still be the old one, which shows the replay waits; the next
        // 200 ms crosses the one-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(before, Harness.playingAddress(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Harness.idleUntil(() -> !before.equals(Harness.playingAddress(activity)));
        return Harness.playingAddress(activity);
    }

    @Test
    public void seekBarDaysReplayAndBackToLive() throws Exception {
        // local noon for the next hour: no step of the test meets midnight
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // At 5 UTC the offset is +7 h, giving local 12:xx, so the test has a whole hour before
        // midnight.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startShift$c_end\nTS," + LIVE + "\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        Activity activity = Harness.start().get();
        // Wall-clock start, used below to space the later up press.
        long started = System.currentTimeMillis();
        assertEquals(LIVE, Harness.playingAddress(activity));
        IndicatorSeekBar seek = activity.findViewById(R.id.ez_progressbar);

        // left shows the seek bar (instead of the info bar); left/right move it back from now
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_layout_ez).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.BottomEPG).getVisibility());
        int now = seek.getProgress();
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        int position = seek.getProgress();
        // Two lefts and one right leave the bar before now, but by less than 600 of its units.
        assertTrue(now + " -> " + position, position < now && position > now - 600);
        // one second after the last move the source replays from the bar's time
        String shifted = replayed(activity, LIVE);
        // Progress is read as seconds of the day: 43000 gives 11, 56 and 40, so the start part is
        // today's date followed by 115640.
        assertTrue(shifted, shifted.matches("rtsp://127\\.0\\.0\\.1:1/live/ts\\?auth=1&playseek=" + new SimpleDateFormat("yyyyMMdd")
                .format(new Date()) + String.format("%02d%02d%02d", position / 3600, position / 60 % 60, position % 60) + "-\\d{14}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_move_back_signal).getVisibility());

        // down: yesterday (the seek time then starts from it, see TimeShiftStringsTest)
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Harness.text(activity, R.id.ez_p_notice), Harness.text(activity, R.id.ez_p_notice).contains("(昨日)"));

        // up: today; up again: past today, not yet broadcast; once more at once: back to live
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(Harness.text(activity, R.id.ez_p_notice), Harness.text(activity, R.id.ez_p_notice).contains("(今日)"));
        // This is a real sleep measured on the wall clock from started, so at least 1.9 s separate
        // the start from the next up press.
        Thread.sleep(Math.max(0, started + 1900 - System.currentTimeMillis())); // the first press counts from the start
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("まだ放送されていません! もう一度押すと、ライブストリームに戻ります。", ShadowToast.getTextOfLatestToast());
        // The first up past today only shows the toast, and the shifted address keeps playing.
        assertEquals(shifted, Harness.playingAddress(activity));
        // A second up right away returns to the live address and hides the back signal.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        Harness.idleUntil(() -> LIVE.equals(Harness.playingAddress(activity)));
        assertEquals(LIVE, Harness.playingAddress(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_move_back_signal).getVisibility());
        server.stop();
    }
}
