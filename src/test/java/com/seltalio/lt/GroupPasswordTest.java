/*
 * Locks the Sport group with a password through a long press in the channel list, restarts the
 * player, opens the locked group with a wrong and then the right password, and removes the lock
 * again. Locked lists live in the groups SharedPreferences: while locked, the group's channel
 * lines are stored under the group name, an underscore and the password, and unlocking stores them
 * under the bare name. Every dialog is answered through answer, which also checks the dialog's
 * title, so a wrong dialog fails at once.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: set a password on a group (long press), open the locked group with it (OK), remove it with the old one. */
@RunWith(RobolectricTestRunner.class)
public class GroupPasswordTest {
    /**
     * Sport's channel lines exactly as the list carries them; the assertions compare the stored
     * value with this string.
     */
    private static final String SPORT = "S1,http://127.0.0.1/s1\nS2,http://127.0.0.1/s2\n";

    @Test
    public void aGroupPasswordIsSetEnteredAndRemoved() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startNews$c_end\nN1,http://127.0.0.1/n1\n$c_startSport$c_end\n" + SPORT);
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        ActivityController<PlayerActivity> player = Harness.start();
        // N1, the list's first channel, plays at start.
        Harness.idleUntil(() -> "http://127.0.0.1/n1".equals(Harness.playingAddress(player.get())));
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("groups", Context.MODE_PRIVATE);

        // Row 2 of the group column is Sport here; after the restart it is row 1, because the
        // stored group comes first.
        openList(player.get(), R.id.vg_classification).getChildAt(2).performLongClick();
        answer("暗号化されたチャネル", "1234");
        assertEquals("パスワードは次のように設定されます:1234", ShadowToast.getTextOfLatestToast());
        // The key is the group name, an underscore and the password, and the value is the group's
        // lines unchanged.
        assertEquals(SPORT, stored.getString("Sport_1234", null));

        // after a restart the stored group comes first, locked: nothing of it plays or is listed
        player.pause().stop().destroy();
        PlayerActivity activity = Harness.start().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Harness.playingAddress(activity));
        RecyclerView groups = openList(activity, R.id.vg_classification);
        RecyclerView channels = groups.getRootView().findViewById(R.id.vg_channel_name);
        assertEquals("Sport", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_classification)).getText());
        // While the group is locked, the channel column has no rows.
        assertEquals(0, channels.getChildCount());
        // OK on the focused locked group asks for the password
        press(groups, KeyEvent.KEYCODE_DPAD_CENTER);
        // A wrong password only shows a toast and leaves the column empty.
        answer("パスワードを入力してください", "0000");
        assertEquals("パスワードが正しくありません!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, channels.getChildCount());
        // Each attempt needs a new press, because the dialog closes on OK.
        press(groups, KeyEvent.KEYCODE_DPAD_CENTER);
        answer("パスワードを入力してください", "1234");
        // The right password lists both Sport channels.
        assertEquals(2, channels.getChildCount());
        // Row 1 is S2.
        channels.getChildAt(1).performClick();
        Harness.idleUntil(() -> "http://127.0.0.1/s2".equals(Harness.playingAddress(activity)));
        assertEquals("http://127.0.0.1/s2", Harness.playingAddress(activity));

        // long press again: the old password takes the lock off
        openList(activity, R.id.vg_classification).getChildAt(1).performLongClick();
        // The unlocking dialog has its own title and asks for the current password.
        answer("暗号化の分類解除", "1234");
        assertEquals("カテゴリのロックが正常に解除されました!", ShadowToast.getTextOfLatestToast());
        // The locked key is removed, and the same lines are stored again under Sport alone.
        assertFalse(stored.contains("Sport_1234"));
        assertEquals(SPORT, stored.getString("Sport", null));
        server.stop();
    }

    /** OK opens the channel list; returns its column with that id. */
    private static RecyclerView openList(PlayerActivity activity, int id) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the popup shown last is the channel list.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A key pressed while the list's window has the focus (it goes to the focused row). */
    private static void press(RecyclerView list, int code) {
        list.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        list.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling lets a dialog opened by the key appear before answer looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the latest dialog, which must have that title, and presses its OK button. */
    private static void answer(String title, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the text goes into the expected dialog and not an older one.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The positive button confirms; idling lets its handler update the store, the toast and
        // the list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
