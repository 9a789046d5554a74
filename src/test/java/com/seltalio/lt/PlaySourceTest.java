/*
 * Checks decoder 0 against a list with an http channel and an rtsp channel: the http one must play
 * in XVideoView and the rtsp one in IJKVideoView. The test waits for the first channel to play,
 * then types 2 and Enter to jump to the second. It then checks the ijk view's path, its header map
 * and the user agent parsed from the headAgent setting.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import com.view.IJKVideoView;
import com.view.XVideoView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: with decoder 0 an http channel goes to XVideoView and an rtsp one to IJKVideoView, which
 * carries the headers of the header-agent setting (a value may hold a colon, an agent parentheses).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaySourceTest {
    @Test
    public void decoderAndHeaderAgentPickTheViewAndHeaders() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_start映画$c_end\nHttp,http://127.0.0.1/a.m3u8\nRtsp,rtsp://127.0.0.1/b\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putInt("codemodel", 0)
                .putString("headAgent", "User-Agent:Test/1.0 (X11)\nX-Token:abc\nReferer:http://127.0.0.1/r\n").commit();
        Harness.mediaForEveryAddress();
        PlayerActivity player = Harness.start().get();
        IJKVideoView ijk = player.findViewById(R.id.ijkplayer);
        XVideoView x = player.findViewById(R.id.mplayer);

        Harness.idleUntil(() -> Harness.playingAddress(player) != null);
        assertEquals(View.VISIBLE, x.getVisibility());
        assertEquals("http://127.0.0.1/a.m3u8", x.getVideoPath());

        // A digit followed by Enter selects a channel by number, here the second channel, Rtsp.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Harness.idleUntil(() -> ijk.getVisibility() == View.VISIBLE);
        // The XVideoView becomes INVISIBLE, not GONE, when the ijk view takes over.
        assertEquals(View.INVISIBLE, x.getVisibility());
        assertEquals("rtsp://127.0.0.1/b", ijk.getVideoPath());
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", "abc");
        headers.put("Referer", "http://127.0.0.1/r");
        // Map equality means no other header, User-Agent included, may be in the map.
        assertEquals(headers, ijk.headers);
        assertEquals("Test/1.0 (X11)", ijk.getUserAgent());
        server.stop();
    }
}
