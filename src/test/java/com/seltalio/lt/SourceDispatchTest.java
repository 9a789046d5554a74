/*
 * Checks which address each kind of source in a list becomes. The local server serves nine
 * channels of different schemes in one group. A second HTTP server on the fixed port 9906 stands
 * in for the p2p proxy and records each command it gets. Channel 1 plays at start; every later
 * channel is chosen by its digit and Enter, and its played address is compared with the expected
 * one. At the end, exactly one switch command must have reached the proxy.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rule under job 2: which address each kind of source becomes (channels chosen by number). */
@RunWith(RobolectricTestRunner.class)
public class SourceDispatchTest {
    @Test
    public void eachKindBecomesItsAddress() throws Exception {
        TestServer server = new TestServer();
        // Channels are numbered 1 to 9 in file order, so each matches a single digit key.
        server.routes.put("/list.txt", "$c_start種類$c_end\n"
                + "Http,http://127.0.0.1/h.m3u8\n"
                + "Rtmp,rtmp://127.0.0.1/live/r\n"
                + "Pltv,igmp://127.0.0.1/PLTV/88/1\n"
                + "P2p,p2p://127.0.0.1:8800/abc.m3u8?k=1\n"
                + "Mitv,mitv://127.0.0.1:8800/xyz\n"
                + "Msc,msc://127.0.0.1/m\n"
                + "Tvbus,tvbus://127.0.0.1/t\n"
                + "Vjms,vjms://127.0.0.1/v\n"
                + "Eztv,eztv://http://127.0.0.1/e=x\n");
        // The p2p proxy's local port (fixed by the code): it receives the switch command.
        List<String> commands = new CopyOnWriteArrayList<>();
        // The port is fixed by the code under test; if it is already taken, create() throws and
        // the test fails before start.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 9906), 0);
        proxy.createContext("/", exchange -> {
            commands.add(exchange.getRequestURI().toString());
            // Length -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        proxy.start();
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putInt("codemodel", 1).commit();
        Harness.mediaForEveryAddress();
        PlayerActivity player = Harness.start().get();

        // In list order. The p2p address loses its query and moves to port 9906; the mitv address
        // moves to port 9002 and gets ".ts"; the other kinds become plain http, or keep their own
        // scheme.
        String[] expected = {
            "http://127.0.0.1/h.m3u8",
            "rtmp://127.0.0.1/live/r",
            "igmp://127.0.0.1/PLTV/88/1",
            "http://127.0.0.1:9906/abc.m3u8",
            "http://127.0.0.1:9002/xyz.ts",
            "http://127.0.0.1/m",
            "http://127.0.0.1/t",
            "http://127.0.0.1/v",
            "http://127.0.0.1/e=x",
        };
        for (int n = 1; n <= expected.length; n++) {
            if (n > 1) {
                // The digit key codes are consecutive, so KEYCODE_0 + n is the key for digit n
                // (for n from 2 to 9).
                press(player, KeyEvent.KEYCODE_0 + n);
                press(player, KeyEvent.KEYCODE_ENTER);
            }
            String want = expected[n - 1];
            Harness.idleUntil(() -> want.equals(Harness.playingAddress(player)));
            assertEquals("channel " + n, want, Harness.playingAddress(player));
        }
        Harness.idleUntil(() -> !commands.isEmpty());
        // The single command comes from the p2p channel: its original host and port go in as
        // server, the path name without ".m3u8" as id, and its query k=1 is appended.
        assertEquals(java.util.Collections.singletonList("/cmd.xml?cmd=switch_chan&server=127.0.0.1:8800&id=abc&k=1"), commands);
        proxy.stop(0);
        server.stop();
    }

    /**
     * Unlike SettingsMenuTest.press, this sends the key without running the looper; idleUntil runs
     * it afterwards.
     */
    private static void press(PlayerActivity player, int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
