/*
 * Drives the Menu-key settings popup of the player through Robolectric and checks that each row
 * does its work and is remembered. Every test starts from a local server that serves a
 * three-channel list in two groups, and stores the list, programme and weather addresses. The
 * static helpers follow one order: press() sends a key and runs the main looper, openMenu() takes
 * the newest popup as the menu, and choose() focuses a group in its left column before clicking a
 * row in its right column. Relaunching the activity then checks the stored choices.
 * SmallWindowTest reuses openMenu() and choose().
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.view.IJKVideoView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the settings menu (Menu key); each kind of row does its work and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    /**
     * Programme reply served at /epg; its "Evening news" name is what the programme bar must show
     * once the address points here.
     */
    private static final String EPG = "{\"code\":200,\"pos\":0,\"data\":[{\"name\":\"Evening news\",\"starttime\":\"19:00\"}]}";
    private TestServer server;

    @Before
    public void serve() throws Exception {
        // Each test gets a fresh server; stop() in @After frees its port.
        server = new TestServer();
        server.routes.put("/list.txt", "$c_start新闻$c_end\nCCTV1,http://127.0.0.1:1/a1.m3u8\n"
                + "CCTV2,http://127.0.0.1:1/a2.m3u8\n$c_start体育$c_end\nSport1,http://127.0.0.1:1/s1.m3u8\n");
        server.routes.put("/epg", EPG);
        // The stored programme address /old-epg has no route, so programme requests get 404 until
        // a test stores /epg.
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/old-epg")).putString("weatherApi", server.url("/weather?")).commit();
        Harness.mediaForEveryAddress();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    @Config(shadows = SpeedShadow.class)
    public void choicesAndTogglesApplyAndSurviveARelaunch() {
        // The controller is kept so the test can pause, stop and destroy this instance before
        // relaunching.
        ActivityController<PlayerActivity> player = Harness.start();
        PlayerActivity activity = player.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mplayer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ez_time).getVisibility());
        PopupWindow menu = openMenu(activity);
        // The left column of the menu holds 11 groups.
        assertEquals(11, ((RecyclerView) menu.getContentView().findViewById(R.id.vg_setting_classification)).getAdapter().getItemCount());
        choose(menu, "デコードを再生する", "ハードソリューション");
        // After the decoding row is chosen, the IJK view is shown and plays the first channel
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ijkplayer).getVisibility());
        assertEquals("http://127.0.0.1:1/a1.m3u8", Harness.playingAddress(activity));
        choose(menu, "設定を適用する", "時計が長い");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ez_time).getVisibility());
        choose(menu, "設定を適用する", "チャンネルを変更する");
        assertEquals("クロス分類機能切替完了!", ShadowToast.getTextOfLatestToast());
        // The speed is only checked after the relaunch, where the new player must receive 1.5.
        choose(menu, "再生速度", "1.5");
        // auto start: a boot starts the app with the row on, nothing with it off
        choose(menu, "設定を適用する", "ソフトウェアは自動的に起動します");
        // The first choice of the row turns auto start on, so a boot broadcast now starts
        // SplashActivity; the second choice turns it off.
        assertEquals(SplashActivity.class.getName(), startedAfterBoot());
        choose(menu, "設定を適用する", "ソフトウェアは自動的に起動します");
        assertEquals(null, startedAfterBoot());

        // Destroying the first activity means the next start can only use what was stored.
        player.pause().stop().destroy();
        // Reset so that the wait below sees only a speed set by the relaunched activity, not the
        // 1.5 set before.
        SpeedShadow.speed = 0;
        activity = Harness.start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ijkplayer).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ez_time).getVisibility());
        // cross classify: the channel after the last of a group is the first of the next group
        assertEquals("http://127.0.0.1:1/a1.m3u8", Harness.playingAddress(activity));
        // The first group has two channels, so the first press reaches CCTV2 and the second leaves
        // the group and lands on Sport1.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("http://127.0.0.1:1/s1.m3u8", Harness.playingAddress(activity));
        // the kept speed: the next channel's player runs at 1.5
        Harness.idleUntil(() -> SpeedShadow.speed != 0);
        assertEquals(1.5f, SpeedShadow.speed, 0);
    }

    /** The host player, also noting the speed the app gives it. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Static and shared by every shadowed player; it keeps the last speed until a test resets
         * it.
         */
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Only the speed is recorded; nothing else from the params is kept.
            speed = params.getSpeed();
        }
    }

    /** The activity a BOOT_COMPLETED broadcast starts, or null. */
    private static String startedAfterBoot() {
        // Cleared first, so an activity started earlier is not mistaken for one started by this
        // broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Running the looper delivers the broadcast to its receiver, which starts any activity
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void addressDialogsSetTheEpgAddressAndTheRequestHeaders() throws Exception {
        Harness.live().edit().putInt("codemodel", 1).commit();
        PlayerActivity activity = Harness.start().get();
        PopupWindow menu = openMenu(activity);
        choose(menu, "設定を適用する", "EPG接続口");
        // This dialog's view is the EditText itself; the Head-Agent dialog below has a layout that
        // holds ez_head_agent.
        AlertDialog epg = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(epg).getView()).setText(server.url("/epg"));
        epg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        choose(menu, "設定を適用する", "Head-Agent");
        AlertDialog agent = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) agent.findViewById(R.id.ez_head_agent)).setText("User-Agent:TestAgent\nX-Token:abc");
        agent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        menu.dismiss();

        // The channel change sends a new programme request to the address the dialog stored, which
        // has a route, so a programme name appears.
        chooseChannel(activity, "CCTV2");
        assertEquals("Evening news", Harness.text(activity, R.id.tv_current_program_name));
        assertEquals(server.url("/epg"), Harness.live().getString("epgApi", ""));
        IJKVideoView video = activity.findViewById(R.id.ijkplayer);
        assertEquals("http://127.0.0.1:1/a2.m3u8", Harness.playingAddress(activity));
        assertEquals("abc", video.headers.get("X-Token"));
        assertEquals("TestAgent", video.getUserAgent());
    }

    @Test
    public void cutOffReloadReplaysThePlayingChannelWhenTheRateStaysLow() throws Exception {
        // Points the programme address at the route, so count() can see each "/epg?id=CCTV1"
        // request.
        Harness.live().edit().putString("epgApi", server.url("/epg")).commit();
        PlayerActivity activity = Harness.start().get();
        // Waits for the first programme request, so the baseline taken below already includes it.
        advanceUntil(() -> epgRequests("CCTV1") > 0);
        PopupWindow menu = openMenu(activity);
        choose(menu, "カットオフ制御", "50k以下 5秒");
        menu.dismiss();
        // Baseline count before the rate check can replay the channel.
        int asked = epgRequests("CCTV1");
        // no traffic here: after more than 5 s below 50 KB/s the channel is played again (and its programme asked)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(asked, epgRequests("CCTV1"));
        advanceUntil(() -> epgRequests("CCTV1") > asked);
        assertEquals(asked + 1, epgRequests("CCTV1"));
        assertEquals("http://127.0.0.1:1/a1.m3u8", Harness.playingAddress(activity));
        // The chosen cut-off row is kept as an int under i_ezreplay.
        assertEquals(4, Harness.live().getInt("i_ezreplay", 0));
    }

    @Test
    public void syncCloudListLoadsTheListAtTheGivenAddress() {
        // Route for the list the sync dialog will load; the dialog first shows the current list
        // address.
        server.routes.put("/cloud.txt", "$c_start电影$c_end\nMovie1,http://127.0.0.1:1/m1.m3u8\n");
        PlayerActivity activity = Harness.start().get();
        choose(openMenu(activity), "バックグラウンドデータ", "クラウドリストを同期する");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText address = (EditText) shadowOf(dialog).getView();
        assertEquals(server.url("/list.txt"), address.getText().toString());
        address.setText(server.url("/cloud.txt"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String loaded = "追加1個分類,プログラムの数を含むカテゴリ：1";
        // The list is fetched over HTTP on another thread, so the test waits for the toast that
        // reports the loaded group.
        Harness.idleUntil(() -> loaded.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(loaded, ShadowToast.getTextOfLatestToast());
        // After the sync, only the favourites group and the cloud list's group remain; the two old
        // groups are gone.
        assertEquals("[マイコレクション, 电影]", groups(activity).toString());
        assertEquals(server.url("/cloud.txt"), Harness.live().getString("ChannelListUrl", ""));
    }

    @Test
    public void shieldCategoryHidesAGroup() {
        PlayerActivity activity = Harness.start().get();
        // Favourites come first, then the list's groups in file order.
        assertEquals("[マイコレクション, 新闻, 体育]", groups(activity).toString());
        PopupWindow menu = openMenu(activity);
        choose(menu, "シールド分類", "体育");
        menu.dismiss();
        assertEquals("[マイコレクション, 新闻]", groups(activity).toString());
    }

    private int epgRequests(String channel) {
        // Counts exact matches only, so the same path with any other query text is not counted.
        return (int) server.count("/epg?id=" + channel);
    }

    /** OK opens the channel list; a tap on the row plays that channel; waits for its programme. */
    private static void chooseChannel(PlayerActivity activity, String name) throws InterruptedException {
        press(activity, KeyEvent.KEYCODE_ENTER);
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(row(list.getContentView().findViewById(R.id.vg_channel_name), name).performClick());
        // Waits for the name in the channel bar and for a non-empty programme name, which appears
        // once the programme reply has arrived.
        advanceUntil(() -> Harness.text(activity, R.id.tv_channel_bar_name).equals(name)
                && Harness.text(activity, R.id.tv_current_program_name).length() > 0);
    }

    /** Runs the main looper, its clock going on in steps of 0.1 s, until the condition holds (10 s at most). */
    private static void advanceUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms gives 10 s of looper time. When time runs out it returns
        // quietly, and the caller's asserts report the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The fake clock does not move the server or the background requests, so each round
            // also gives them 20 ms of real time.
            Thread.sleep(20);
        }
    }

    /** The group names the channel list (OK key) shows. */
    private static List<String> groups(PlayerActivity activity) {
        // OK opens the channel list popup; it is dismissed afterwards, so the next call opens a
        // fresh one.
        press(activity, KeyEvent.KEYCODE_ENTER);
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> names = new ArrayList<>();
        texts(list.getContentView().findViewById(R.id.vg_classification), names);
        list.dismiss();
        return names;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    /**
     * Depth-first and in child order; empty TextViews are collected too, which row() and the
     * contains checks can tolerate.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row of a list that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Searches only the direct children, and returns the first row anywhere under which the
        // text appears. For a RecyclerView these are only the rows laid out at the time.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            texts(list.getChildAt(i), shown);
            if (shown.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void press(PlayerActivity activity, int key) {
        // Both halves of the press are sent, and then the main looper runs, so popups and work the
        // handler posted exist before the caller looks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PopupWindow openMenu(PlayerActivity activity) {
        press(activity, KeyEvent.KEYCODE_MENU);
        // The application's newest popup is taken to be the menu; the assert checks that it is
        // actually showing.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** Moves the focus to the group as the D-pad does (its rows fill the right column), then taps the row. */
    static void choose(PopupWindow menu, String group, String item) {
        // The group row gets focus rather than a click, because focus is what fills the right
        // column; requestFocus returns false if the row cannot take focus.
        assertTrue(row(menu.getContentView().findViewById(R.id.vg_setting_classification), group).requestFocus());
        shadowOf(Looper.getMainLooper()).idle();
        // The right column, filled for the focused group after the looper has run.
        RecyclerView rows = menu.getContentView().findViewById(R.id.vg_setting_info);
        if (!texts(rows).contains(item)) {
            // a row below the window is laid out once the list scrolls to the end
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // performClick returns true only when a click listener is set, so the assert also checks
        // that the row reacts.
        assertTrue(row(rows, item).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
