/*
 * Scripts the shadow media player per address to drive the player's event handling. The first open
 * of line A gets a 60 s stream that reports info 701 (MediaPlayer's buffering start) at 25 s and
 * fails at 27 s; later opens of A get a 30 s stream, and other addresses 1 s. The test checks the
 * saved 20 s position and the 16:9 scale on prepare, the banner on buffering and the replay 5 s
 * after the error. It then checks completion moving from A to B, and from B, the last line, to
 * News2's C.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.view.IJKVideoView;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 15: prepared applies the picture scale, resumes the saved position and starts; buffering
 * shows the loading banner; an error replays after 5 s; completion goes to the next line, and on
 * the last line to the next channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerEventsTest {
    private static final String A = "http://127.0.0.1/a";
    private static final String B = "http://127.0.0.1/b";
    private static final String C = "http://127.0.0.1/c";

    @Test
    public void preparedBufferingErrorAndCompletion() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_start新聞$c_end\nNews1," + A + "#" + B + "\nNews2," + C + "\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putInt("codemodel", 1)
                .putInt("screenScale", 3).putLong("新聞News1", 20000L).commit();
        // Line A buffers at 25 s and fails at 27 s the first time; played again it ends at 30 s.
        AtomicInteger opensOfA = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (!source.equals(DataSource.toDataSource(A))) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
            // getAndIncrement returns the old count, so only the very first open of A gets the
            // buffering and error script.
            if (opensOfA.getAndIncrement() > 0) {
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            info.scheduleInfoAtOffset(25000, 701, 0);
            info.scheduleErrorAtOffset(27000, 1, 0);
            return info;
        });
        PlayerActivity player = Harness.start().get();
        IJKVideoView ijk = player.findViewById(R.id.ijkplayer);
        View banner = player.findViewById(R.id.ez_loading);

        Harness.idleUntil(ijk::isPlaying);
        idle(300);
        // The window is 20 s up to just under 25 s: at or past the saved position, and before the
        // scheduled buffering.
        assertTrue("resumed at " + ijk.getCurrentPosition(),
                ijk.getCurrentPosition() >= 20000 && ijk.getCurrentPosition() < 25000);
        ViewGroup.LayoutParams picture = ijk.getChildAt(0).getLayoutParams();
        // The check is cross-multiplied to avoid division: width/height is 16/9 exactly when
        // width×9 equals height×16.
        assertEquals("16:9", picture.width * 9, picture.height * 16);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        advanceUntil(() -> ijk.getCurrentPosition() >= 25000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("News1 [線路1/2]", Harness.text(player, R.id.ez_tv_channel_name));

        // Playback stops at the error scheduled for 27 s.
        advanceUntil(() -> !ijk.isPlaying());
        // 4.9 s after the stop A has still been opened only once, and 100 ms later it has been
        // opened twice, which pins the replay delay at 5 s to within 100 ms.
        idle(4900);
        assertEquals(1, opensOfA.get());
        idle(100);
        assertEquals("replayed 5 s after the error", 2, opensOfA.get());
        assertEquals(A, Harness.playingAddress(player));
        assertTrue(ijk.isPlaying());

        // The second stream of A ends at 30 s, and its completion moves on to line B.
        advanceUntil(() -> B.equals(Harness.playingAddress(player)));
        assertEquals(B, Harness.playingAddress(player));
        assertEquals("線路2/2", Harness.text(player, R.id.tv_source));
        // B lasts 1 s and is News1's last line, so its completion moves to the next channel,
        // News2.
        advanceUntil(() -> C.equals(Harness.playingAddress(player)));
        assertEquals(C, Harness.playingAddress(player));
        assertEquals("News2", Harness.text(player, R.id.tv_channel_bar_name));
        server.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moves the clock on in 100 ms steps (with a moment for the play thread) until the condition holds. */
    private static void advanceUntil(BooleanSupplier condition) throws InterruptedException {
        // Takes at most 600 steps, about 60 s of clock time. The loop ends quietly if the
        // condition never holds, and the assert that follows reports the failure.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(100);
            // The real 5 ms sleep gives the play thread time to act on each clock step.
            Thread.sleep(5);
        }
    }
}
