/*
 * Runs movie mode against a TestServer that mimics a site API. A search for Delta returns id 5,
 * and the details for id 5 give the name, a picture and two episodes under one m3u8 flag. The test
 * adds the found movie to the favourites by long press, then restarts the activity and lists it
 * again through the favourites button. It picks the movie to fetch its episodes and plays the
 * first one. Finally it removes the movie by long press and checks that the settings no longer
 * name it.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 14 favourites and their rule: a long press adds a movie, the favourites button lists it,
 * it is kept in "live"/"movieFavorites" across a restart with what is needed to fetch its
 * episodes again, and a long press in the favourites removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieFavoritesTest {
    private TestServer server;
    private PlayerActivity activity;
    /**
     * Content view of the latest popup, replaced each time openPanel runs; it is stale after a
     * restart until the panel is opened again.
     */
    private View panel;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void favouriteIsAddedKeptAcrossRestartPlayedAndRemoved() throws Exception {
        server = new TestServer();
        // Routes match the whole path and query, so the search must send exactly ac=list&wd=Delta
        // and the detail fetch ac=videolist&ids=5.
        server.routes.put("/site/api.php?ac=list&wd=Delta", "<rss><list><video><id>5</id></video></list></rss>");
        // Episodes are name$address pairs joined by '#', which gives the chooser Ep1 and Ep2 in
        // that order.
        server.routes.put("/site/api.php?ac=videolist&ids=5", "<rss><list><video><name>Delta</name>"
                + "<pic>" + server.url("/pic/d.jpg") + "</pic><des>d</des><dl><dd flag=\"m3u8\">Ep1$"
                + server.url("/media/d1.m3u8") + "#Ep2$" + server.url("/media/d2.m3u8") + "</dd></dl></video></list></rss>");
        // The source list is a static field on SplashActivity, so it has to be set before the
        // activity starts; it names one site whose api points at the server.
        SplashActivity.sourceListJson = "{\"model\":[{\"name\":\"Site\",\"api\":\"" + server.url("/site/api.php") + "\"}]}";
        Harness.live().edit().putBoolean("movieMode", true).commit();
        Harness.mediaForEveryAddress();
        ActivityController<PlayerActivity> first = Harness.start();
        activity = first.get();

        // A found movie: a long press adds it to the favourites.
        openPanel();
        ((EditText) panel.findViewById(R.id.editText)).setText("Delta");
        panel.findViewById(R.id.search_btn).performClick();
        RecyclerView movies = panel.findViewById(R.id.movie_list);
        // Polls until exactly one result row is bound.
        Harness.idleUntil(() -> names(movies).size() == 1);
        Harness.row(movies, 0).performLongClick();
        assertEquals("すでにコレクションした!", ShadowToast.getTextOfLatestToast());
        // The favourites button reuses the same movie_list, which is why the movies list is read
        // again and now shows the favourites.
        panel.findViewById(R.id.movie_favor).performClick();
        assertEquals("[Delta]", names(movies).toString());

        // After a restart the favourites button still lists it; choosing it fetches its episodes.
        first.pause().stop().destroy();
        activity = Harness.start().get();
        openPanel();
        panel.findViewById(R.id.movie_favor).performClick();
        RecyclerView favourites = panel.findViewById(R.id.movie_list);
        assertEquals("[Delta]", names(favourites).toString());
        Harness.row(favourites, 0).performClick();
        RecyclerView chooser = panel.findViewById(R.id.movie_chooser);
        // The chooser fills only after the videolist answer for the stored movie has been fetched
        // and parsed, so its two rows are polled for.
        Harness.idleUntil(() -> texts(chooser, R.id.source_item_name).size() == 2);
        assertEquals("[Ep1, Ep2]", texts(chooser, R.id.source_item_name).toString());
        Harness.row(chooser, 0).performClick();
        // Choosing Ep1 must hand its address from the '#'-joined list to the player.
        Harness.idleUntil(() -> server.url("/media/d1.m3u8").equals(Harness.playingAddress(activity)));
        assertEquals(server.url("/media/d1.m3u8"), Harness.playingAddress(activity));

        // A long press in the favourites removes it, from the list and from the settings.
        openPanel();
        panel.findViewById(R.id.movie_favor).performClick();
        Harness.row(favourites, 0).performLongClick();
        assertEquals("アンコレクト!", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", names(favourites).toString());
        // The stored string is checked as well as the list, so the removal must also be written
        // back; a missing key reads as "" and passes.
        assertFalse(Harness.live().getString("movieFavorites", ""), Harness.live().getString("movieFavorites", "").contains("Delta"));
    }

    /** OK opens the movie panel. */
    private void openPanel() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> names(RecyclerView list) {
        return texts(list, R.id.movie_item_name);
    }

    /**
     * Idles the main looper first so pending adapter updates are bound, then reads the text view
     * with the given id from each attached row in order. Rows the RecyclerView has not laid out
     * are not included.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }
}
