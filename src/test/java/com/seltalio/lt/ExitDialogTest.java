/*
 * Opens the exit dialog with Back and checks its texts and each of its buttons: the mode toggle,
 * settings, sharing, the admin page and exit. It then checks that Back alone exits once quick exit
 * is chosen in the settings menu. Account values are set as statics on SplashActivity before the
 * start so the dialog can show them. Exiting ends the process, so assertExits installs a
 * SecurityManager that turns System.exit into an exception the test can catch.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.seltalio.lt.util.HttpUtil;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the exit dialog (Back). */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void backOpensTheExitDialogAndEachButtonDoesItsWork() throws Exception {
        TestServer server = new TestServer();
        // Only the programme and weather addresses are set, both on the server, so neither request
        // leaves the machine.
        Harness.live().edit().putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather?")).commit();
        // Set before Harness.start so the dialog that PlayerActivity builds reads them.
        SplashActivity.account = "tester";
        SplashActivity.validDays = 30;
        SplashActivity.currentPackage = "basic";
        PlayerActivity activity = Harness.start().get();
        String admin = "http://" + HttpUtil.getLocalIpAddress() + ":12315";

        View exit = back(activity);
        assertEquals("アカウント：tester\n有効期限日数：30\n現行パッケージ：basic\n", text(exit, R.id.exit_guide_text));
        // the start reads the device: its model and the first hardware address of its network interfaces
        String device = text(exit, R.id.exit_guide_text2);
        // The MAC part may be empty or two or more colon-separated upper-case hex pairs, so the
        // check holds whatever interfaces the test machine reports.
        assertTrue(device, device.matches("現在の MAC:([0-9A-F]{2}(:[0-9A-F]{2})+)?\n現在設備：" + Build.MODEL + "\n"));
        assertEquals("バックグラウンド：" + admin.substring(7), text(exit, R.id.exit_ez_guide_url));

        // switch live / VOD mode: kept in the settings, the next dialog offers the way back
        assertEquals("オンデマンドに切り替える", text(exit, R.id.btn_toggle_movie));
        exit.findViewById(R.id.btn_toggle_movie).performClick();
        assertEquals("「オンデマンド」モードに切り替えて、リストを開いて見てください!", ShadowToast.getTextOfLatestToast());
        // Reading the stored flag shows that the toggle persists, and not only that the label
        // changed.
        assertTrue(Harness.live().getBoolean("movieMode", false));
        exit = back(activity);
        assertEquals("ライブストリーミングに切り替える", text(exit, R.id.btn_toggle_movie));

        // settings: the settings menu replaces the dialog
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The dialog was taken before this click, so it can be checked as dismissed once the
        // settings popup has become the latest.
        exit.findViewById(R.id.btn_setting).performClick();
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(dialog.isShowing());
        assertTrue(settings.isShowing() && settings.getContentView().findViewById(R.id.vg_setting_classification) != null);
        settings.dismiss();

        // share, admin address
        exit = back(activity);
        // Clicking the account text shares it: a chooser that wraps an ACTION_SEND intent.
        exit.findViewById(R.id.exit_guide_text).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Clicking the admin text opens the full admin address, prefix included, with ACTION_VIEW.
        exit.findViewById(R.id.exit_ez_guide_url).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(admin, page.getDataString());

        // exit: the activity finishes and the process ends
        View dialogView = exit;
        // dialogView is a copy of exit that is never reassigned, which lets the lambda capture it.
        assertExits(activity, () -> dialogView.findViewById(R.id.btn_exit).performClick());
        // quick exit on: Back leaves the same way, without the dialog
        PopupWindow menu = SettingsMenuTest.openMenu(activity);
        // openMenu and choose come from SettingsMenuTest; the menu is dismissed before Back is
        // pressed.
        SettingsMenuTest.choose(menu, "設定を適用する", "クイック終了");
        menu.dismiss();
        assertExits(activity, () -> Harness.key(activity, KeyEvent.KEYCODE_BACK));
        server.stop();
    }

    /** Runs the action, which must finish the activity and end the process with status 0. */
    private static void assertExits(PlayerActivity activity, Runnable action) {
        // The previous manager is restored in finally, so later tests run without this one.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // checkPermission allows everything, so the test's other work is not blocked; only
            // checkExit refuses.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is carried in the message so the catch below can check that it was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only if the action returns without calling exit; AssertionError is not a
            // SecurityException, so it propagates and fails the test.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Checked after the exit attempt, which threw out of the app's code, so the activity must
        // call finish before it calls System.exit.
        assertTrue(activity.isFinishing());
    }

    private static View back(PlayerActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling lets the dialog show before the latest popup is read; the assert fails if Back
        // opened nothing.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
