/*
 * Drives the live player under Robolectric through a time shift and checks the playseek address
 * the video view receives. The test pins the local hour and serves a two-channel list from
 * TestServer, and every source reports 24 hours. It then uses press for the keys and touchBar to
 * release a finger at three quarters of the bar. assertSeekTime checks that the start part is
 * yesterday plus 180000 and that the end part is close to the wall clock. Channel A has no query
 * and channel B already carries a playseek, so both ways of building the address are covered.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Time-shift rules: the seek time "&lt;start date&gt;&lt;HHmmss&gt;-&lt;now yyyyMMddHHmmss&gt;" that the seek
 * bar gives when the finger lets go, and the playseek address built from it for an address
 * without a query and for one that already has a playseek.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeShiftStringsTest {

    /**
     * Sends a key down and up, then lets 100 ms of looper time pass so work posted with a short
     * delay also runs.
     */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger touches the seek bar at three quarters of its track (yesterday 18:00) and lets go. */
    private static void touchBar(Activity activity) {
        View bar = activity.findViewById(R.id.ez_progressbar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The track is taken to start and end 7 dp in from the view's edges; for a 300 px bar at
        // density 1 the touch lands at 7 + 0.75 × 286 = 221.5 px from its left.
        float thumb = 7 * activity.getResources().getDisplayMetrics().density;
        float x = at[0] + thumb + 0.75f * (bar.getWidth() - 2 * thumb);
        float y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one down time and one point, 50 ms apart, so the bar sees a release
        // without a drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSeekTime(String address, String prefix) throws Exception {
        assertTrue(address, address.startsWith(prefix));
        String seek = address.substring(prefix.length());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Three quarters of the 24 h duration is 18:00:00, hence the fixed 180000 after
        // yesterday's date; matches needs the whole rest of the address to fit, so nothing may
        // follow the end time.
        assertTrue(seek, seek.matches(new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime()) + "180000-\\d{14}"));
        // The start part is 8 date digits, 6 time digits and the dash, 15 characters, so the end
        // time begins at index 15 and is read in the default zone.
        long now = new SimpleDateFormat("yyyyMMddHHmmss").parse(seek.substring(15)).getTime();
        assertTrue(seek, Math.abs(System.currentTimeMillis() - now) < 60000);
    }

    @Test
    public void seekTimeFromTheBarAndPlayseekAddresses() throws Exception {
        // local time 15:xx for the next hour: HH and hh differ, and no day ends meanwhile
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset moves local time to hour 15 whatever the UTC hour is: at 22 UTC it is −7 h,
        // giving 15:xx.
        TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3600000, "afternoon"));
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startShift$c_end\nA,rtsp://127.0.0.1:1/a\n"
                + "B,rtsp://127.0.0.1:1/b?playseek=20000101000000-20000101010000&x=1\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        Activity activity = Harness.start().get();
        assertEquals("rtsp://127.0.0.1:1/a", Harness.playingAddress(activity));

        // no query: "?playseek=<seek time>", at once when the finger lets go of the bar
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Down picks yesterday, so the released position carries yesterday's date.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        touchBar(activity);
        Harness.idleUntil(() -> Harness.playingAddress(activity).contains("playseek"));
        assertSeekTime(Harness.playingAddress(activity), "rtsp://127.0.0.1:1/a?playseek=");

        // a playseek already there is replaced, up to the end of the address
        press(activity, KeyEvent.KEYCODE_BACK);
        // Back closes the bar and up switches to channel B.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        Harness.idleUntil(() -> Harness.playingAddress(activity).startsWith("rtsp://127.0.0.1:1/b"));
        // Before any shift, channel B plays its address unchanged, with the old playseek and &x=1
        // still in it.
        assertEquals("rtsp://127.0.0.1:1/b?playseek=20000101000000-20000101010000&x=1", Harness.playingAddress(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // There is no down press here, yet assertSeekTime still expects yesterday's date, so the
        // day chosen on channel A still holds.
        touchBar(activity);
        Harness.idleUntil(() -> !Harness.playingAddress(activity).contains("20000101"));
        assertSeekTime(Harness.playingAddress(activity), "rtsp://127.0.0.1:1/b?playseek=");
        server.stop();
    }
}
