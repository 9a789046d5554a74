/*
 * Walks the VOD mode from the exit dialog to an episode playing and the next one starting, with
 * every answer served by TestServer. The routes give a classification list with two pages, two
 * resource sites that each know the movie Alpha, and one picture for every cover. The test
 * switches mode, loads classifications and pages, searches the sites and opens a result's detail.
 * It then plays Ep1, waits for Ep2, and checks that a swipe only sets the brightness. Last, it
 * calls parseMovieXml directly on an answer with two videos.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the VOD panel from the exit dialog to an episode playing, and the next episode. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
    /** A 1x1 BMP picture; every byte is below 0x80, so the text server sends it unchanged. */
    private static final String BMP = bytes('B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
            40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 4, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 32, 48, 0);
    /**
     * Set at the start of the test and stopped in the After method even if an assertion fails.
     */
    private TestServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void classificationListSearchDetailEpisodeAndNext() throws Exception {
        server = new TestServer();
        // Page 1 of the drama list holds two videos and page 2 holds one; together they make the
        // three rows expected after a pull-up.
        String page1 = "{\"videoshow\":{\"videos\":["
                + "{\"title\":\"Alpha\",\"imgh_url\":\"" + server.url("/pic/alpha.jpg") + "\",\"update\":\"12\",\"intro\":\"a\"},"
                + "{\"title\":\"Beta\",\"imgh_url\":\"" + server.url("/pic/beta.jpg") + "\",\"update\":\"1\",\"intro\":\"b\"}]}}";
        String page2 = "{\"videoshow\":{\"videos\":["
                + "{\"title\":\"Gamma\",\"imgh_url\":\"" + server.url("/pic/gamma.jpg") + "\",\"update\":\"3\",\"intro\":\"c\"}]}}";
        // One route serves the same picture for every cover address under /pic/.
        server.routes.put("/pic/", BMP);
        server.routes.put("/vod/list?type=movie&", "{\"videoshow\":{\"videos\":[{\"title\":\"Omega\",\"intro\":\"o\"}]}}");
        server.routes.put("/vod/list?type=drama&", page1);
        server.routes.put("/vod/list?type=drama&pn=2", page2);
        // Both sites answer the Alpha search with their own id, which selects each site's own
        // videolist below.
        server.routes.put("/siteA/api.php?ac=list&wd=Alpha", "<rss><list><video><id>11</id><name>Alpha</name></video></list></rss>");
        server.routes.put("/siteA/api.php?ac=videolist&ids=11", movieXml("Alpha", "Alpha story", "/media/a"));
        server.routes.put("/siteB/api.php?ac=list&wd=Alpha", "<rss><list><video><id>7</id><name>Alpha</name></video></list></rss>");
        server.routes.put("/siteB/api.php?ac=videolist&ids=7", movieXml("Alpha", "Alpha again", "/media/b"));
        // The ijkplayer decoder, whose host player plays to the end under Robolectric.
        Harness.live().edit().putString("vodApi", server.url("/")).putInt("codemodel", 1).commit();
        SplashActivity.sourceListJson = "{\"model\":[{\"name\":\"SiteA\",\"api\":\"" + server.url("/siteA/api.php")
                + "\"},{\"name\":\"SiteB\",\"api\":\"" + server.url("/siteB/api.php") + "\"}]}";
        Harness.mediaForEveryAddress();
        ActivityController<PlayerActivity> controller = Harness.start();
        PlayerActivity activity = controller.get();

        // Back opens the exit dialog; its mode button switches to VOD.
        Harness.key(activity, KeyEvent.KEYCODE_BACK);
        View exit = latestPopup().getContentView();
        exit.findViewById(R.id.btn_toggle_movie).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("オンデマンド"));

        // OK opens the movie panel; the first classification loads its list, a tapped one its own.
        Harness.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        PopupWindow panel = latestPopup();
        View content = panel.getContentView();
        assertTrue(panel.isShowing());
        RecyclerView classifications = content.findViewById(R.id.rv_classification);
        RecyclerView movies = content.findViewById(R.id.movie_list);
        // Four rows mean the classifications are in; the list under them is the type=movie answer.
        Harness.idleUntil(() -> Harness.rowTexts(classifications, R.id.classification_item_name).size() == 4);
        assertEquals("映画", Harness.rowTexts(classifications, R.id.classification_item_name).get(0));
        Harness.idleUntil(() -> Harness.rowTexts(movies, R.id.movie_item_name).size() == 1);
        assertEquals("[Omega]", Harness.rowTexts(movies, R.id.movie_item_name).toString());
        // Row 1 is the classification served by the drama routes.
        Harness.row(classifications, 1).performClick();
        Harness.idleUntil(() -> Harness.rowTexts(movies, R.id.movie_item_name).size() == 2);
        assertEquals("[Alpha, Beta]", Harness.rowTexts(movies, R.id.movie_item_name).toString());

        // A drag up at the end of the list loads the next page.
        dragUp(content.findViewById(R.id.refreshLayout));
        Harness.idleUntil(() -> Harness.rowTexts(movies, R.id.movie_item_name).size() == 3);
        assertEquals("[Alpha, Beta, Gamma]", Harness.rowTexts(movies, R.id.movie_item_name).toString());
        // The pull-up asked for page 2 of the same classification.
        assertTrue(server.requests.contains("/vod/list?type=drama&pn=2"));
        // Choosing the classification again starts over at page 1: the next pull-up asks page 2 again.
        Harness.row(classifications, 1).performClick();
        Harness.idleUntil(() -> Harness.rowTexts(movies, R.id.movie_item_name).size() == 2);
        dragUp(content.findViewById(R.id.refreshLayout));
        Harness.idleUntil(() -> Harness.rowTexts(movies, R.id.movie_item_name).size() == 3);
        // Page 2 was asked for twice, so choosing the classification again reset the page count.
        assertEquals(2, server.count("/vod/list?type=drama&pn=2"));

        // Choosing a listed movie searches every resource site for it.
        Harness.row(movies, 0).performClick();
        // One result per site, both named Alpha.
        Harness.idleUntil(() -> Harness.rowTexts(movies, R.id.movie_item_name).size() == 2);
        assertEquals("[Alpha, Alpha]", Harness.rowTexts(movies, R.id.movie_item_name).toString());

        // A result shows its detail: name with its site, the text, the picture and the episodes.
        Harness.row(movies, 0).performClick();
        RecyclerView chooser = content.findViewById(R.id.movie_chooser);
        Harness.idleUntil(() -> Harness.rowTexts(chooser, R.id.source_item_name).size() == 2);
        assertEquals("[Ep1, Ep2]", Harness.rowTexts(chooser, R.id.source_item_name).toString());
        String name = ((TextView) content.findViewById(R.id.movie_detail_name)).getText().toString();
        // The sites answer in any order: the first row is the one that answered first.
        boolean a = name.equals("Alpha【SiteA】");
        assertTrue(name, a || name.equals("Alpha【SiteB】"));
        // Each site's episodes are its media path plus 1.m3u8 or 2.m3u8.
        String media = a ? "/media/a" : "/media/b";
        String text = ((TextView) content.findViewById(R.id.movie_detail_txt)).getText().toString();
        assertTrue(text, text.contains(a ? "Alpha story" : "Alpha again"));
        ImageView picture = content.findViewById(R.id.movie_detail_img);
        // The picture arrives after the detail, so the test waits until it is a decoded bitmap.
        Harness.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // Choosing an episode plays it and closes the panel.
        Harness.row(chooser, 0).performClick();
        Harness.idleUntil(() -> server.url(media + "1.m3u8").equals(Harness.playingAddress(activity)));
        assertEquals(server.url(media + "1.m3u8"), Harness.playingAddress(activity));
        assertTrue(!panel.isShowing());

        // At the end of an episode the next one plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Harness.idleUntil(() -> server.url(media + "2.m3u8").equals(Harness.playingAddress(activity)));
        assertEquals(server.url(media + "2.m3u8"), Harness.playingAddress(activity));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Ep2"));

        // A right-half vertical swipe sets the brightness only: the episode stays.
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        // x at three quarters of the width lies in the right half of the screen.
        GesturesTest.touch(activity, width * 3 / 4f, 50, 350, 0);
        assertTrue(Harness.text(activity, R.id.tv_voluminfo).startsWith("明るさ"));
        // A second later the address is still Ep2's, so the swipe did not change the episode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(server.url(media + "2.m3u8"), Harness.playingAddress(activity));

        // Each video of a list answer keeps only its own episodes.
        PlayerActivity.movieList.clear();
        activity.parseMovieXml("<rss><list><video><name>A</name><dd>A1$u1</dd></video><video><name>B</name>"
                + "<dd>B1$u2</dd></video></list></rss>", "SiteA", "", "");
        // The second video, B, has only B1, so A1 did not carry over into it.
        assertEquals(1, PlayerActivity.movieList.get(1).getEpisodes().size());
    }

    /** A videolist answer: one video with name, picture, description and two episodes. */
    private String movieXml(String name, String text, String media) {
        // Name and description are wrapped in CDATA and the description also in a p tag; the
        // detail is checked with contains, which holds whether or not the tag is kept, and
        // episodes are name$address pairs joined by #.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"5.1\"><list page=\"1\" pagecount=\"1\">"
                + "<video><id>1</id><name><![CDATA[" + name + "]]></name><pic>" + server.url("/pic" + media + ".jpg")
                + "</pic><des><![CDATA[<p>" + text + "</p>]]></des><dl><dd flag=\"m3u8\"><![CDATA[Ep1$"
                + server.url(media + "1.m3u8") + "#Ep2$" + server.url(media + "2.m3u8") + "]]></dd></dl></video></list></rss>";
    }

    private static String bytes(int... values) {
        StringBuilder out = new StringBuilder();
        for (int value : values) {
            // Each value becomes one char, so the string's length equals the number of values.
            out.append((char) value);
        }
        return out.toString();
    }

    private static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails the test at once when no popup has been shown.
        assertNotNull(popup);
        return popup;
    }

    private static void dragUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Down at the middle, two moves of 100 px up each 50 ms apart, then the finger lifts 200
        // px above the start.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 200, 0));
        // Runs what the drag posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
