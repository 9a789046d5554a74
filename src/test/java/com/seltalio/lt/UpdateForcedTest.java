package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 17: the periodic update check; a forced update downloads and installs without asking. */
@RunWith(RobolectricTestRunner.class)
public class UpdateForcedTest {

    @Test
    public void periodicCheckFindsAForcedUpdateWhichStartsAtOnce() throws Exception {
        TestServer server = UpdateTest.serveUpdate(1);
        SplashActivity.periodicTaskPeriod = 1000;
        ActivityController<PlayerActivity> first = Harness.start();
        assertEquals(null, UpdateTest.updateDialog());
        // the periodic check asks the update address (nothing on screen shows its answer)
        Harness.idleUntil(() -> UpdateChecker.updateStatus == 1);
        assertTrue(server.requests.contains("/update.json"));

        first.pause().stop().destroy();
        Harness.start();
        View dialog = UpdateTest.updateDialog();
        assertEquals("9.1", UpdateTest.text(dialog, R.id.tv_update_version));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_update_ok).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_update_cancel).getVisibility());
        // no button pressed: the download has started by itself
        UpdateTest.assertDownloadedAndInstalled(dialog);
        server.stop();
    }
}
