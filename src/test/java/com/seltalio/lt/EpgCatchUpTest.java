package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the programme list of the focused channel and catch-up of a past programme. */
@RunWith(RobolectricTestRunner.class)
public class EpgCatchUpTest {
    private final ProxySelector original = ProxySelector.getDefault();
    private TestServer server;

    @After
    public void tearDown() {
        ProxySelector.setDefault(original);
        server.stop();
    }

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

    /** A key pressed on the remote while the channel list (a focusable popup) has the focus. */
    private static void pressInList(int keyCode) {
        View root = list().getRootView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View list() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean channelRowFocused() {
        View focused = list().findFocus();
        return focused != null && focused.getParent() == list().findViewById(R.id.vg_channel_name);
    }

    private static RecyclerView programmes() {
        return list().findViewById(R.id.vg_epg);
    }

    private static View programme(int position) {
        RecyclerView.ViewHolder holder = programmes().findViewHolderForAdapterPosition(position);
        assertNotNull("programme row " + position, holder);
        return holder.itemView;
    }

    private static String epg(String name) {
        return "{\"code\":200,\"pos\":2,\"data\":["
                + "{\"name\":\"" + name + " Morning\",\"starttime\":\"06:00\"},"
                + "{\"name\":\"" + name + " Drama\",\"starttime\":\"09:30\"},"
                + "{\"name\":\"" + name + " Noon\",\"starttime\":\"12:00\"},"
                + "{\"name\":\"" + name + " Film\",\"starttime\":\"13:30\"}]}";
    }

    @Test
    public void rightArrowListsProgrammesAndPastOnesPlayBack() throws Exception {
        server = new TestServer();
        server.routes.put("/list.txt", "$c_startReplay$c_end\n"
                + "Sat,rtsp://127.0.0.1:1/live/sat?auth=1\n"
                + "Mg," + server.url("/migu/live?id=123") + "\n");
        server.routes.put("/epg?id=Sat", epg("Sat"));
        server.routes.put("/epg?id=Mg", epg("Mg"));
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg"))
                .putString("weatherApi", server.url("/weather")).commit();
        Harness.mediaForEveryAddress();
        Activity activity = Harness.start().get();
        assertEquals("rtsp://127.0.0.1:1/live/sat?auth=1", Harness.playingAddress(activity));

        // OK opens the channel list; right on the focused channel lists its programmes
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        runUntil(EpgCatchUpTest::channelRowFocused);
        pressInList(KeyEvent.KEYCODE_DPAD_RIGHT);
        runUntil(() -> programmes().getVisibility() == View.VISIBLE && programmes().findViewHolderForAdapterPosition(3) != null);
        assertEquals("Sat Morning", ((TextView) programme(0).findViewById(R.id.tv_epg_name)).getText().toString());
        assertEquals("13:30", ((TextView) programme(3).findViewById(R.id.tv_epg_time)).getText().toString());
        // past programmes carry the catch-up mark, the current one does not
        assertEquals(View.VISIBLE, programme(1).findViewById(R.id.ez_backview).getVisibility());
        assertEquals(View.GONE, programme(2).findViewById(R.id.ez_backview).getVisibility());

        // choosing a past programme on an rtsp source plays it from its start time
        programme(0).performClick();
        runUntil(() -> Harness.playingAddress(activity).contains("playseek"));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String address = Harness.playingAddress(activity);
        assertTrue(address, address.matches("rtsp://127\\.0\\.0\\.1:1/live/sat\\?auth=1&playseek=" + today + "060000-\\d{14}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_move_back_signal).getVisibility());

        // a Migu source: the play-url API (a fixed outside address, here answered by the local
        // server acting as the proxy) names the stream of the chosen past programme
        redirectOutsideRequestsToServer();
        server.routes.put("http://webapi.miguvideo.com/gateway/playurl/v3/play/playurl",
                "{\"body\":{\"urlInfos\":[{\"rateDesc\":\"ハードディスク\",\"url\":\"" + server.url("/replay/mg-hd.m3u8")
                + "\",\"terminal\":1}]}}");
        RecyclerView channels = list().findViewById(R.id.vg_channel_name);
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url("/migu/live?id=123"), Harness.playingAddress(activity));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        runUntil(EpgCatchUpTest::channelRowFocused);
        pressInList(KeyEvent.KEYCODE_DPAD_RIGHT);
        runUntil(() -> programmes().findViewHolderForAdapterPosition(1) != null);
        assertEquals("Mg Drama", ((TextView) programme(1).findViewById(R.id.tv_epg_name)).getText().toString());
        programme(1).performClick();
        runUntil(() -> server.url("/replay/mg-hd.m3u8").equals(Harness.playingAddress(activity)));
        assertTrue(server.requests.toString(), server.requests.contains("http://webapi.miguvideo.com/gateway/playurl/v3/play/playurl?contId=123"
                + today + "002&rateType=3&clientId=CLIENT_ID&channelId=0131_10010001005"));
        assertEquals(server.url("/replay/mg-hd.m3u8"), Harness.playingAddress(activity));
    }

    /** Every http(s) request to an address other than 127.0.0.1 goes to the local server as its proxy. */
    private void redirectOutsideRequestsToServer() {
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(server.url("/")).getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
                return Collections.singletonList(web && !"127.0.0.1".equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
