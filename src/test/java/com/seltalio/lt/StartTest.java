/*
 * Checks what the player does at start. It loads the saved list address, builds favourites, then
 * the stored groups, then the list's groups, and plays the channel the stored group and channel
 * indexes name. The first test stores one group in the "groups" preferences and indexes that pick
 * the list's second channel. It then checks the downloaded text, the played address, the channel
 * bar and the groups column. The second test stores a group index beyond the groups that exist and
 * checks that the player falls back to the first channel of the list's first group.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the start loads the saved list, builds the groups (favourites, stored groups, the list)
 * and plays the remembered channel.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startPlaysTheRememberedChannel() throws Exception {
        TestServer server = new TestServer();
        // News2 has two addresses joined by "#"; the first one is played, and the source field
        // shows it as 1 of 2.
        String list = "$c_start新聞$c_end\nNews1,http://127.0.0.1/news1\nNews2,http://127.0.0.1/news2#http://127.0.0.1/news2b\n";
        server.routes.put("/list.txt", list);
        // A stored group, which appears between favourites and the list's group.
        RuntimeEnvironment.getApplication().getSharedPreferences("groups", Context.MODE_PRIVATE).edit()
                .putString("保存", "Saved1,http://127.0.0.1/saved1\n").commit();
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putInt("Typeindex", 2).putInt("curChannel", 1).commit();
        Harness.mediaForEveryAddress();
        PlayerActivity player = Harness.start().get();

        // The splash step keeps the exact downloaded text.
        assertEquals(list, SplashActivity.channelListText);
        Harness.idleUntil(() -> Harness.playingAddress(player) != null);
        assertEquals("http://127.0.0.1/news2", Harness.playingAddress(player));
        // Bar number 3 is consistent with counting Saved1 and News1 before News2.
        assertEquals("3 News2 線路1/2", Harness.text(player, R.id.tv_channel_bar_number) + " "
                + Harness.text(player, R.id.tv_channel_bar_name) + " " + Harness.text(player, R.id.tv_source));

        // The groups column of the channel list (Enter) shows the groups onCreate built.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> groups = new ArrayList<>();
        texts(popup.findViewById(R.id.vg_classification), groups);
        assertEquals(Arrays.asList("マイコレクション", "保存", "新聞"), groups);
        server.stop();
    }

    @Test
    public void aRememberedGroupTheListNoLongerHasFallsBackToTheFirstGroup() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startA$c_end\nA1,http://127.0.0.1/a1\nA2,http://127.0.0.1/a2\n"
                + "$c_startB$c_end\nB1,http://127.0.0.1/b1\n");
        // Only indexes 0 to 2 exist (favourites, A, B), so 7 is out of range; the player plays A1
        // rather than A2, which shows the channel index is reset as well.
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putInt("Typeindex", 7).putInt("curChannel", 1).commit();
        Harness.mediaForEveryAddress();
        PlayerActivity player = Harness.start().get();
        Harness.idleUntil(() -> Harness.playingAddress(player) != null);
        assertEquals("http://127.0.0.1/a1", Harness.playingAddress(player));
        assertEquals("1 A1", Harness.text(player, R.id.tv_channel_bar_number) + " " + Harness.text(player, R.id.tv_channel_bar_name));
        server.stop();
    }

    /**
     * Unlike SettingsMenuTest's walker, this one skips empty TextViews, so only the group names
     * are collected.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
