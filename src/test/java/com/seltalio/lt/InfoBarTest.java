package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the bottom info bar on every channel change, with EPG programmes or the weather. */
@RunWith(RobolectricTestRunner.class)
public class InfoBarTest {

    /** Advances the main looper's clock in small steps until the condition holds (10 s real time at most). */
    private static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelChangeShowsChannelLineAndProgrammesOrWeather() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startNews$c_end\n"
                + "One," + server.url("/one.m3u8") + "#" + server.url("/one-b.m3u8") + "\n"
                + "Two," + server.url("/two.m3u8") + "\n");
        server.routes.put("/epg?id=One", "{\"code\":200,\"pos\":1,\"data\":["
                + "{\"name\":\"Morning\",\"starttime\":\"06:00\"},"
                + "{\"name\":\"Noon News\",\"starttime\":\"12:00\"},"
                + "{\"name\":\"Film\",\"starttime\":\"13:30\"}]}");
        server.routes.put("/epg?id=Two", "{\"code\":404}");
        server.routes.put("/weather", "{\"code\":200,\"content\":{\"city\":\"Osaka\",\"data\":["
                + "{\"wea\":\"sunny\",\"tem\":\"21\",\"tem1\":\"25\",\"tem2\":\"15\",\"air_tips\":\"clean air\"},"
                + "{\"wea\":\"rain\",\"tem1\":\"19\",\"tem2\":\"12\"}]}}");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg"))
                .putString("weatherApi", server.url("/weather")).commit();
        Harness.mediaForEveryAddress();
        Activity activity = Harness.start().get();

        runUntil(() -> "Noon News".equals(Harness.text(activity, R.id.tv_current_program_name)));
        assertEquals("1 One 線路1/2", Harness.text(activity, R.id.tv_channel_bar_number) + " "
                + Harness.text(activity, R.id.tv_channel_bar_name) + " " + Harness.text(activity, R.id.tv_source));
        assertEquals("12:00 Noon News / 13:30 Film", Harness.text(activity, R.id.tv_current_program_time) + " "
                + Harness.text(activity, R.id.tv_current_program_name) + " / "
                + Harness.text(activity, R.id.tv_next_program_time) + " "
                + Harness.text(activity, R.id.tv_next_program_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.BottomEPG).getVisibility());

        // D-pad up: the next channel; its EPG answers with an error code, so the weather is shown
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        runUntil(() -> "天気".equals(Harness.text(activity, R.id.tv_current_program_time)));
        assertEquals("2 Two 線路1/1", Harness.text(activity, R.id.tv_channel_bar_number) + " "
                + Harness.text(activity, R.id.tv_channel_bar_name) + " " + Harness.text(activity, R.id.tv_source));
        String today = Harness.text(activity, R.id.tv_current_program_name);
        assertTrue(today, today.contains("Osaka") && today.contains("sunny") && today.contains("21"));
        String tomorrow = Harness.text(activity, R.id.tv_next_program_name);
        assertTrue(tomorrow, tomorrow.contains("Osaka") && tomorrow.contains("rain") && tomorrow.contains("19"));
        assertTrue(server.requests.toString(), server.requests.contains("/epg?id=Two"));
        server.stop();
    }
}
