/*
 * Checks that a forced update needs no button and that the update address is asked again later.
 * serveUpdate(1) supplies the list and the settings. The update answer is then swapped for one
 * with a size that does not parse and a package under another path, and the check period is cut
 * before the start. The dialog must show the version with both buttons hidden, and the shared
 * helper then waits for the download and the install.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the periodic update check; a forced update downloads and installs without asking. */
@RunWith(RobolectricTestRunner.class)
public class UpdateForcedTest {

    @Test
    public void forcedUpdateStartsAtOnceAndIsCheckedPeriodically() throws Exception {
        TestServer server = UpdateTest.serveUpdate(1);
        // a size in MB that does not parse: the download still ends and installs, with no progress shown
        server.routes.put("/update.json", "{\"versionName\":\"9.1\",\"versionCode\":91,\"apkUrl\":\""
                + server.url("/gitee/app.apk") + "\",\"apkSize\":\"?\",\"force\":1}");
        server.routes.put("/gitee/app.apk", UpdateTest.APK);
        // Set before the start so the shortened period already applies to the first run.
        SplashActivity.periodicTaskPeriod = 1000;
        Harness.start();
        View dialog = UpdateTest.updateDialog();
        assertEquals("9.1", UpdateTest.text(dialog, R.id.tv_update_version));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_update_ok).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_update_cancel).getVisibility());
        // no button pressed: the download has started by itself
        UpdateTest.assertDownloadedAndInstalled(dialog, 0);
        // the periodic check asks the update address again
        Harness.idleUntil(() -> server.count("/update.json") > 1);
        assertTrue(server.count("/update.json") > 1);
        server.stop();
    }
}
