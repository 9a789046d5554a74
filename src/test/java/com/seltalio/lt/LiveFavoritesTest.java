/*
 * Adds two channels from different groups to the favourites, one by long press and one by the Menu
 * key on a focused row. It checks the toast, the row's favourite icon, and that group 0 then lists
 * N2 and S1. The first activity is then destroyed and a new one started, to show the favourites
 * are read back from the "live" settings. Last, a long press inside group 0 removes N2, and the
 * stored string left behind is read straight from the settings, so its format is pinned here.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 12: long press / Menu on a channel row adds it to or removes it from マイコレクション, kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class LiveFavoritesTest {
    private static final String LIST = "$c_startNews$c_end\nN1,http://127.0.0.1/n1\nN2,http://127.0.0.1/n2\n"
            + "$c_startSport$c_end\nS1,http://127.0.0.1/s1\nS2,http://127.0.0.1/s2\n";

    @Test
    public void favouritesAreAddedKeptAndRemoved() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", LIST);
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather")).commit();
        ActivityController<PlayerActivity> player = Harness.start();
        // Waiting for n1 to play makes sure the channel list has loaded before it is opened.
        Harness.idleUntil(() -> "http://127.0.0.1/n1".equals(Harness.playingAddress(player.get())));

        PopupWindow list = openList(player.get());
        // The list opens on News here, so row 1 is N2, as the later N2|S1 check confirms.
        View n2 = channels(list).getChildAt(1);
        n2.performLongClick();
        assertEquals("すでにコレクションした!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, n2.findViewById(R.id.iv_flavor).getVisibility());
        // Group index 2 is Sport, because index 0 holds the favourites ahead of News at 1.
        focusGroup(list, 2);
        View s1 = channels(list).getChildAt(0);
        s1.requestFocus();
        // Menu goes to the popup's root view rather than to the activity, because the focused row
        // lives in the popup's window.
        list.getContentView().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, s1.findViewById(R.id.iv_flavor).getVisibility());
        focusGroup(list, 0);
        assertEquals("N2|S1", names(channels(list)));

        // kept across a restart
        player.pause().stop().destroy();
        PlayerActivity activity = Harness.start().get();
        list = openList(activity);
        focusGroup(list, 0);
        assertEquals("N2|S1", names(channels(list)));

        // long press in the favourites group removes the row
        channels(list).getChildAt(0).performLongClick();
        // Idling first lets anything the long press posted finish before the toast and the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("アンコレクト!", ShadowToast.getTextOfLatestToast());
        assertEquals("S1", names(channels(list)));
        // With N2 gone, the stored "2,0\n" pairs the group index 2 that focusGroup used for Sport
        // with S1's row 0.
        assertEquals("2,0\n", Harness.live().getString("liveFavorites", null));
        server.stop();
    }

    private static PopupWindow openList(PlayerActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // The channel list is a PopupWindow, found through the application shadow as the latest
        // one shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void focusGroup(PopupWindow list, int group) {
        ((RecyclerView) list.getContentView().findViewById(R.id.vg_classification)).getChildAt(group).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView channels(PopupWindow list) {
        return list.getContentView().findViewById(R.id.vg_channel_name);
    }

    /**
     * Joins the channel names of the rows with '|'. Only attached children count, so rows the
     * RecyclerView has not laid out are missing.
     */
    private static String names(RecyclerView channels) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < channels.getChildCount(); i++) {
            out.append(i > 0 ? "|" : "").append(((TextView) channels.getChildAt(i).findViewById(R.id.tv_channel_name)).getText());
        }
        return out.toString();
    }
}
