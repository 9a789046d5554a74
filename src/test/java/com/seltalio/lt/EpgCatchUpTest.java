/*
 * Checks the programme column of the channel list and catch-up playback for two kinds of source:
 * an rtsp address, and an http address whose catch-up stream comes from a play-url API at a fixed
 * outside host. The local TestServer answers the list and programme requests and, through a
 * process-wide ProxySelector, the outside request as well, so the test needs no network. The test
 * changes static state, the default ProxySelector and ShadowMediaPlayer's info provider. tearDown
 * restores the selector and stops the server however the test ends.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 8: the programme list of the focused channel and catch-up of a past programme (rtsp, Migu). */
@RunWith(RobolectricTestRunner.class)
public class EpgCatchUpTest {
    /**
     * Captured when the instance is built, before the test replaces the selector, so tearDown can
     * put it back for later tests in the same JVM.
     */
    private final ProxySelector original = ProxySelector.getDefault();
    /**
     * Assigned first thing in the test, because tearDown calls stop on it.
     */
    private TestServer server;

    @After
    public void tearDown() {
        ProxySelector.setDefault(original);
        server.stop();
    }

    /**
     * Each round advances the looper's clock by 20 ms before checking, so delayed posts run as
     * well as immediate ones. Harness.idleUntil gives up after ten seconds without failing, so the
     * assertions that follow report any timeout.
     */
    private static void runUntil(BooleanSupplier condition) {
        Harness.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** OK opens the channel list; right, pressed on the channel that has the focus, asks for its programmes. */
    private static void openListAndPressRight(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waits until a row of the channel column has the focus, because the right key below acts
        // on the focused view.
        runUntil(() -> list().findFocus() != null && list().findFocus().getParent() == list().findViewById(R.id.vg_channel_name));
        // the key goes to the list's window, that is to its focused view
        list().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        list().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Row 3 is the last of the four programmes epg returns, so once it exists the whole
        // programme column is laid out.
        runUntil(() -> row(R.id.vg_epg, 3) != null);
    }

    private static View list() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View row(int column, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // runUntil treats that null as not ready yet.
        RecyclerView.ViewHolder holder = ((RecyclerView) list().findViewById(column)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A reply with code 200, pos 2, and four programmes at 06:00, 09:30, 12:00 and 13:30 whose
     * names start with the channel name. The assertions treat pos 2 as the current programme: rows
     * 0 and 1 are past and carry the catch-up mark, and row 2 does not.
     */
    private static String epg(String name) {
        return "{\"code\":200,\"pos\":2,\"data\":[{\"name\":\"" + name + " Morning\",\"starttime\":\"06:00\"},"
                + "{\"name\":\"" + name + " Drama\",\"starttime\":\"09:30\"},{\"name\":\"" + name + " Noon\",\"starttime\":\"12:00\"},"
                + "{\"name\":\"" + name + " Film\",\"starttime\":\"13:30\"}]}";
    }

    /** Every http(s) request to an address other than 127.0.0.1 goes to the local server as its proxy. */
    private void sendOutsideRequestsToServer() {
        // The proxy's port is the server's own, read from the URL the server gives for its root
        // path.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(server.url("/")).getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Loopback web requests and every non-web scheme, such as rtsp, go direct. Only
                // http(s) requests to other hosts are proxied, which is how the request to the
                // fixed play-url host reaches the route keyed by its full URL.
                boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
                return Collections.singletonList(web && !"127.0.0.1".equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            // Nothing is needed on a failed connection, because the selector always returns one
            // fixed choice per URI.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Test
    public void rightArrowListsProgrammesAndPastOnesPlayBack() throws Exception {
        server = new TestServer();
        sendOutsideRequestsToServer();
        // One group, Replay, with two channels: Sat, rtsp on loopback port 1, and Mg, an http
        // address on the server whose query carries id=123, the number that reappears in the
        // play-url request.
        server.routes.put("/list.txt", "$c_startReplay$c_end\nSat,rtsp://127.0.0.1:1/live/sat?auth=1\nMg,"
                + server.url("/migu/live?id=123") + "\n");
        // Programme routes are keyed by ?id= and the channel name, which is the request the right
        // key makes for the focused channel.
        server.routes.put("/epg?id=Sat", epg("Sat"));
        server.routes.put("/epg?id=Mg", epg("Mg"));
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putString("epgApi", server.url("/epg"))
                .putString("weatherApi", server.url("/weather")).putInt("codemodel", 1).commit();
        // A 24-hour duration for every source lets the player prepare any address, catch-up ones
        // included.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        Activity activity = Harness.start().get();
        assertEquals("rtsp://127.0.0.1:1/live/sat?auth=1", Harness.playingAddress(activity));

        openListAndPressRight(activity);
        assertEquals(View.VISIBLE, list().findViewById(R.id.vg_epg).getVisibility());
        assertEquals("06:00 Sat Morning", text(row(R.id.vg_epg, 0), R.id.tv_epg_time) + " " + text(row(R.id.vg_epg, 0), R.id.tv_epg_name));
        assertEquals("13:30 Sat Film", text(row(R.id.vg_epg, 3), R.id.tv_epg_time) + " " + text(row(R.id.vg_epg, 3), R.id.tv_epg_name));
        // past programmes carry the catch-up mark, the current one does not
        assertEquals(View.VISIBLE, row(R.id.vg_epg, 1).findViewById(R.id.ez_backview).getVisibility());
        assertEquals(View.GONE, row(R.id.vg_epg, 2).findViewById(R.id.ez_backview).getVisibility());

        // choosing a past programme on an rtsp source plays it from its start time
        row(R.id.vg_epg, 0).performClick();
        // The catch-up address is set asynchronously; waiting for playseek instead of a fixed
        // delay keeps the test independent of timing.
        runUntil(() -> Harness.playingAddress(activity).contains("playseek"));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String address = Harness.playingAddress(activity);
        // The original address with &playseek= appended, then the programme's start as
        // yyyyMMddHHmmss for today, then a dash and a 14-digit end. For the 06:00 row that is
        // today's date followed by 060000; the regex does not fix the end value.
        assertTrue(address, address.matches("rtsp://127\\.0\\.0\\.1:1/live/sat\\?auth=1&playseek=" + today + "060000-\\d{14}"));
        // tv_move_back_signal is shown while a catch-up stream plays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_move_back_signal).getVisibility());

        // a Migu source: the play-url API (a fixed outside address, answered here by the local
        // server as the proxy) names the stream of the chosen past programme
        server.routes.put("http://webapi.miguvideo.com/gateway/playurl/v3/play/playurl", "{\"body\":{\"urlInfos\":[{\"rateDesc\":"
                + "\"ハードディスク\",\"url\":\"" + server.url("/replay/mg-hd.m3u8") + "\",\"terminal\":1}]}}");
        // The play-url route is in place before any catch-up is chosen; clicking channel row 1
        // first plays Mg live from its own address.
        row(R.id.vg_channel_name, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url("/migu/live?id=123"), Harness.playingAddress(activity));
        // The list is opened again so that the right key lists Mg's programmes and not Sat's.
        openListAndPressRight(activity);
        assertEquals("Mg Drama", text(row(R.id.vg_epg, 1), R.id.tv_epg_name));
        row(R.id.vg_epg, 1).performClick();
        // The stream named in the play-url reply replaces the live address once that request
        // returns.
        runUntil(() -> server.url("/replay/mg-hd.m3u8").equals(Harness.playingAddress(activity)));
        assertEquals(server.url("/replay/mg-hd.m3u8"), Harness.playingAddress(activity));
        // contId is the id 123 from the channel address, then today's date and 002, followed by
        // the fixed rate, client and channel parameters; the expected string also fixes the order
        // of the query parts.
        assertTrue(server.requests.toString(), server.requests.contains("http://webapi.miguvideo.com/gateway/playurl/v3/play/"
                + "playurl?contId=123" + today + "002&rateType=3&clientId=CLIENT_ID&channelId=0131_10010001005"));
    }
}
