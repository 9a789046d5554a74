/*
 * Checks the bottom info bar against a local TestServer that serves a two-channel list, an EPG
 * answer for the first channel, an error code for the second and a weather answer. On start the
 * bar for One must show its number, name, line count and the current and next programmes. Stepping
 * up to Two must show the weather instead, because its EPG answers with code 404. Once the bar has
 * hidden itself, a time-changed broadcast must show it again and fetch Two's EPG exactly once
 * more.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 7: the bottom info bar on every channel change and when the clock is set, with EPG programmes or the weather. */
@RunWith(RobolectricTestRunner.class)
public class InfoBarTest {

    /** Lets the clock run in 20 ms steps until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // Each poll first moves the main looper's clock on by 20 ms, so timed posts such as the
        // EPG request get their turn before the condition is read again.
        Harness.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * Joins the texts of the given views with single spaces, in the order of the ids. The
     * separator is chosen by the builder's length, so an empty first text also drops the space
     * before the second; with ids for number, name and line the result reads like "1 One 線路1/2".
     */
    private static String bar(Activity activity, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(Harness.text(activity, id));
        }
        return out.toString();
    }

    @Test
    public void channelChangeShowsChannelLineAndProgrammesOrWeather() throws Exception {
        TestServer server = new TestServer();
        // One has two lines joined by '#', which is why its bar is expected to show 線路1/2; Two has
        // a single line and shows 線路1/1.
        server.routes.put("/list.txt", "$c_startNews$c_end\nOne," + server.url("/one.m3u8") + "#" + server.url("/one-b.m3u8")
                + "\nTwo," + server.url("/two.m3u8") + "\n");
        // The answer carries pos 1, and the bar is expected to show entry 1 (Noon News at 12:00)
        // as current and entry 2 (Film at 13:30) as next.
        server.routes.put("/epg?id=One", "{\"code\":200,\"pos\":1,\"data\":[{\"name\":\"Morning\",\"starttime\":\"06:00\"},"
                + "{\"name\":\"Noon News\",\"starttime\":\"12:00\"},{\"name\":\"Film\",\"starttime\":\"13:30\"}]}");
        // A non-200 code for Two is what must make the bar fall back to the weather.
        server.routes.put("/epg?id=Two", "{\"code\":404}");
        // Two days of weather for one city; the regex below looks for the city with the first
        // day's state and temperature, then the city with the second day's state and tem1.
        server.routes.put("/weather", "{\"code\":200,\"content\":{\"city\":\"Osaka\",\"data\":[{\"wea\":\"sunny\",\"tem\":\"21\","
                + "\"tem1\":\"25\",\"tem2\":\"15\",\"air_tips\":\"clean air\"},{\"wea\":\"rain\",\"tem1\":\"19\",\"tem2\":\"12\"}]}}");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putString("epgApi", server.url("/epg"))
                .putString("weatherApi", server.url("/weather")).putInt("codemodel", 1).commit();
        // A one-day stream length keeps playback from completing and moving to another line or
        // channel during the waits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        Activity activity = Harness.start().get();

        // Waiting on the programme name rather than on visibility makes sure the EPG answer has
        // been bound before the channel and programme texts are read.
        runUntil(() -> "Noon News".equals(Harness.text(activity, R.id.tv_current_program_name)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.BottomEPG).getVisibility());
        assertEquals("1 One 線路1/2", bar(activity, R.id.tv_channel_bar_number, R.id.tv_channel_bar_name, R.id.tv_source));
        assertEquals("12:00 Noon News 13:30 Film", bar(activity, R.id.tv_current_program_time, R.id.tv_current_program_name,
                R.id.tv_next_program_time, R.id.tv_next_program_name));

        // D-pad up: the next channel; its EPG answers with an error code, so the weather is shown
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        // 天気 in the current-time slot is the sign that the weather branch ran; the two programme
        // name slots then hold the two days.
        runUntil(() -> "天気".equals(Harness.text(activity, R.id.tv_current_program_time)));
        assertEquals("2 Two 線路1/1", bar(activity, R.id.tv_channel_bar_number, R.id.tv_channel_bar_name, R.id.tv_source));
        String weather = bar(activity, R.id.tv_current_program_name, R.id.tv_next_program_name);
        assertTrue(weather, weather.matches(".*Osaka.*sunny.*21.*Osaka.*rain.*19.*"));
        // The request log shows that the weather came after a real EPG request for Two, not in
        // place of one.
        assertTrue(server.requests.toString(), server.requests.contains("/epg?id=Two"));

        // the clock is set: the bar shows again and asks the programme again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten idle seconds are enough for the bar to hide, so the VISIBLE checked later can only
        // come from the broadcast.
        assertEquals(View.GONE, activity.findViewById(R.id.BottomEPG).getVisibility());
        // The count is taken after the bar hides, so the wait below sees the request caused by the
        // time change; the equality after it rules out a second request.
        long asked = server.count("/epg?id=Two");
        activity.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        runUntil(() -> server.count("/epg?id=Two") > asked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.BottomEPG).getVisibility());
        assertEquals(asked + 1, server.count("/epg?id=Two"));
        server.stop();
    }
}
