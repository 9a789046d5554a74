/*
 * Tests the update check at the start and from the settings menu, and holds the helpers that
 * UpdateForcedTest reuses. serveUpdate fills TestServer and the settings. updateDialog waits past
 * the start and picks the popup that holds the version field. assertDownloadedAndInstalled waits
 * for the file and the install intent. The first test accepts an optional update and follows it to
 * the open-folder intent; the second serves the running version, so no dialog appears, and counts
 * the update requests.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the update check at the start and from the menu row, the update dialog, the download and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Five thousand single-byte 'x' characters, so the downloaded file read back as UTF-8 equals
     * this string.
     */
    static final String APK = new String(new char[5000]).replace('\0', 'x');

    /** Serves the list, the update information (setting updateApi) and the package. */
    static TestServer serveUpdate(int force) throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_start新闻$c_end\nCCTV1,http://127.0.0.1:1/a1.m3u8\n");
        // force goes into the answer unquoted, so 0 gives an offered update and 1 a forced one.
        server.routes.put("/update.json", "{\"versionName\":\"9.1\",\"versionCode\":91,\"apkUrl\":\"" + server.url("/app.apk")
                + "\",\"apkSize\":\"0.005\",\"content\":\"New player\",\"force\":" + force + "}");
        server.routes.put("/app.apk", APK);
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("updateApi", server.url("/update.json")).putString("epgApi", server.url("/epg"))
                .putString("weatherApi", server.url("/weather?")).commit();
        Harness.mediaForEveryAddress();
        return server;
    }

    /** The update dialog shown 1 s after the start, or null. */
    static View updateDialog() {
        // Moves the looper clock 1.1 s past the start so the update popup, if any, has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Any other popup, or one that is closed, yields null.
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.tv_update_version) != null
                ? popup.getContentView() : null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the download, then checks the file, the progress and the install request. */
    static void assertDownloadedAndInstalled(View dialog, int progress) throws Exception {
        // Waits for both the open-folder button and a started activity; peek leaves the intent
        // queued, so getNextStartedActivity below takes it.
        Harness.idleUntil(() -> dialog.findViewById(R.id.tv_update_openfolder).getVisibility() == View.VISIBLE
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_update_openfolder).getVisibility());
        // The caller gives the final progress: 100 when the size parses, 0 when it does not.
        assertEquals(progress, ((ProgressBar) dialog.findViewById(R.id.pb_downloading)).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), SplashActivity.appFolder + "/download/ezTV.apk");
        assertEquals(APK, new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().endsWith("ezTV.apk"));
    }

    @Test
    public void launchOffersTheUpdateWhichIsDownloadedAndInstalled() throws Exception {
        TestServer server = serveUpdate(0);
        Harness.start();
        View dialog = updateDialog();
        assertEquals("9.1", text(dialog, R.id.tv_update_version));
        assertEquals("0.005", text(dialog, R.id.tv_update_apk_size));
        assertEquals("New player", text(dialog, R.id.tv_update_content));

        // The download starts only after OK, and the progress bar is visible at once.
        dialog.findViewById(R.id.tv_update_ok).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pb_downloading).getVisibility());
        assertDownloadedAndInstalled(dialog, 100);
        dialog.findViewById(R.id.tv_update_openfolder).performClick();
        // The helper already took the install intent, so the next started activity is the one from
        // the open-folder button.
        Intent folder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, folder.getAction());
        assertEquals("content", folder.getData().getScheme());
        server.stop();
    }

    @Test
    public void theSameVersionIsNoUpdateAndTheMenuRowChecksAgain() throws Exception {
        TestServer server = serveUpdate(0);
        // Version code 1 equals the running SplashActivity.versionCode, so no update is offered.
        server.routes.put("/update.json", "{\"versionName\":\"1.0\",\"versionCode\":1,\"apkUrl\":\"\",\"content\":\"\"}");
        PlayerActivity activity = Harness.start().get();
        assertEquals(1, SplashActivity.versionCode);
        assertEquals(null, updateDialog());

        PopupWindow menu = SettingsMenuTest.openMenu(activity);
        SettingsMenuTest.choose(menu, "バックグラウンドデータ", "プログラムリストを更新する");
        Harness.idleUntil(() -> "プログラムリストが正常に更新されました!".equals(ShadowToast.getTextOfLatestToast()));
        // Two requests: one at the start and one from the menu row.
        assertEquals(2, server.count("/update.json"));
        server.stop();
    }
}
