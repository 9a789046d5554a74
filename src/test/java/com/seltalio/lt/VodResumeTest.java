/*
 * Checks that an episode's play position is saved, restored and reset, first for a movie found by
 * search and then for the same movie from favourites. The test serves one search result with two
 * episodes and uses the ijkplayer view, whose position follows the looper clock. openPanel opens
 * the movie panel and keeps its content in panel. play taps an episode there and waits for its
 * address, so openPanel must come before each play. resumeAndReset runs the save, resume and reset
 * steps on that pair.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import com.view.IJKVideoView;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rule of job 14: the position of an episode is saved, restored and reset under the same key, so
 * an episode resumes where it was left and starts again from 0 once it was played to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class VodResumeTest {
    /**
     * Created in the test and stopped in the After method even when an assertion fails.
     */
    private TestServer server;
    private PlayerActivity activity;
    /**
     * Content of the latest popup; only openPanel sets it, and play reads it.
     */
    private View panel;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void episodeResumesWhereItWasLeftUntilItEndsAlsoFromFavourites() throws Exception {
        server = new TestServer();
        // The search gives id 5; the videolist gives Ep1 and Ep2 as name$address pairs joined by
        // #.
        server.routes.put("/site/api.php?ac=list&wd=Delta", "<rss><list><video><id>5</id></video></list></rss>");
        server.routes.put("/site/api.php?ac=videolist&ids=5", "<rss><list><video><name>Delta</name>"
                + "<pic>" + server.url("/pic/d.jpg") + "</pic><des>d</des><dl><dd flag=\"m3u8\">Ep1$"
                + server.url("/media/d1.m3u8") + "#Ep2$" + server.url("/media/d2.m3u8") + "</dd></dl></video></list></rss>");
        SplashActivity.sourceListJson = "{\"model\":[{\"name\":\"Site\",\"api\":\"" + server.url("/site/api.php") + "\"}]}";
        // VOD mode, and the ijkplayer decoder, whose host player keeps a position under Robolectric.
        Harness.live().edit().putBoolean("movieMode", true).putInt("codemodel", 1).commit();
        Harness.mediaForEveryAddress();
        activity = Harness.start().get();

        // Search box → the movie → its episodes.
        openPanel();
        ((EditText) panel.findViewById(R.id.editText)).setText("Delta");
        panel.findViewById(R.id.search_btn).performClick();
        RecyclerView movies = panel.findViewById(R.id.movie_list);
        // One row means the search answer has arrived.
        Harness.idleUntil(() -> Harness.rowTexts(movies, R.id.movie_item_name).size() == 1);
        Harness.row(movies, 0).performClick();
        resumeAndReset();

        // The same for the movie chosen from the favourites (its episodes are fetched again).
        openPanel();
        Harness.row(movies, 0).performLongClick();
        panel.findViewById(R.id.movie_favor).performClick();
        // Tapping row 0 again loads the episodes anew, so resumeAndReset repeats on them.
        Harness.row(movies, 0).performClick();
        resumeAndReset();
    }

    /** Ep1 resumes where it was left, Ep2 starts at 0, and Ep1 played to its end starts again at 0. */
    private void resumeAndReset() {
        play("Ep2", "/media/d2.m3u8");
        assertEquals(0, video().getCurrentPosition());

        // Ep1 played for 20 s: the screen going off saves the position.
        openPanel();
        play("Ep1", "/media/d1.m3u8");
        // Moves the looper clock 20 s, which the host player counts as 20000 ms played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The key is not fixed here, so any stored long of 20000 counts.
        assertTrue(Harness.live().getAll().toString(), Harness.live().getAll().containsValue(20000L));

        // Another episode starts at 0; back on Ep1 playback resumes at 20 s.
        openPanel();
        play("Ep2", "/media/d2.m3u8");
        assertEquals(0, video().getCurrentPosition());
        openPanel();
        play("Ep1", "/media/d1.m3u8");
        // Ep2's start at 0 did not overwrite Ep1's saved 20000.
        assertEquals(20000, video().getCurrentPosition());

        // Played to its end, Ep1 is reset (and Ep2 follows); chosen again it starts at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        Harness.idleUntil(() -> server.url("/media/d2.m3u8").equals(Harness.playingAddress(activity)));
        assertEquals(server.url("/media/d2.m3u8"), Harness.playingAddress(activity));
        openPanel();
        play("Ep1", "/media/d1.m3u8");
        // Reaching the end cleared the saved position, so Ep1 starts at 0.
        assertEquals(0, video().getCurrentPosition());
    }

    private IJKVideoView video() {
        return activity.findViewById(R.id.ijkplayer);
    }

    /** OK opens the movie panel. */
    private void openPanel() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the episode with this name in the chooser and waits until its address plays. */
    private void play(String episode, String path) {
        RecyclerView chooser = panel.findViewById(R.id.movie_chooser);
        Harness.idleUntil(() -> Harness.rowTexts(chooser, R.id.source_item_name).contains(episode));
        // Taps the row at the index where the episode's name appears among the row texts.
        Harness.row(chooser, Harness.rowTexts(chooser, R.id.source_item_name).indexOf(episode)).performClick();
        Harness.idleUntil(() -> server.url(path).equals(Harness.playingAddress(activity)));
        assertEquals(server.url(path), Harness.playingAddress(activity));
    }
}
