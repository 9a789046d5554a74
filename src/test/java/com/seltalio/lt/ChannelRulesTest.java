/*
 * Checks the channel model directly against a served list plus stored groups. It covers parsing,
 * numbering across groups, lookup by number, the favourites group built from stored group,row
 * pairs, and stored groups whose "_code" name suffix becomes a lock code. The favourites group is
 * always entry 0 of the group list.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.seltalio.lt.b.ChannelData;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.b.ChannelItem;
import com.seltalio.lt.model.PlaylistEntry;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules jobs 3-5, 12 and 13 rest on: list parsing, channel numbers, stored favourites and passwords. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {

    @Test
    public void theListTextBecomesNumberedGroupsAfterTheStoredOnes() throws Exception {
        TestServer server = new TestServer();
        // The parser drops several lines: text before the first group, a line without a comma, a
        // blank line, a header missing its end marker together with its channel, and a third
        // field. Spaces around an address are trimmed, and N1's '#'-joined addresses come back
        // intact.
        server.routes.put("/list.txt", "text before any group\n$c_startNews$c_end\n"
                + "N1,http://127.0.0.1/a#http://127.0.0.1/b\nno comma here\n\nN2, http://127.0.0.1/c ,extra\n"
                + "$c_startBroken\nX,http://127.0.0.1/x\n$c_startSport$c_end\nS1,http://127.0.0.1/s\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather"))
                .putString(ChannelData.KEY, "3,0\n").commit();
        // A group stored in the groups preferences file is read along with the served list and is
        // numbered first.
        groupsFile().edit().putString("Kids", "K1,http://127.0.0.1/k\n").commit();
        Harness.start();

        ChannelGroupList groups = PlayerActivity.channelGroups;
        assertEquals("マイコレクション[4 S1 http://127.0.0.1/s] Kids[1 K1 http://127.0.0.1/k] "
                + "News[2 N1 http://127.0.0.1/a#http://127.0.0.1/b, 3 N2 http://127.0.0.1/c] Sport[4 S1 http://127.0.0.1/s]",
                describe(groups));
        assertEquals(4, groups.getMaxChannelNumber());
        // The type is the group index and pos is the row, so channel 3 is N2, row 1 of group 2.
        assertEquals("{pos=1, type=2}", groups.findChannel(3).toString());
        // the favourites group holds S1 too, but the number leads to its own group
        assertEquals("{pos=0, type=3}", groups.findChannel(4).toString());
        assertEquals(new HashMap<String, Integer>(), groups.findChannel(5));
        server.stop();
    }

    @Test
    public void favouritesAndPasswordsAreStored() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelGroupList groups = new ChannelGroupList(context);
        // The "_1234" suffix becomes Kids' lock code and is not part of its name.
        ChannelGroupList.saveGroup("Kids_1234", "K1,http://127.0.0.1/k\n");
        ChannelGroupList.saveGroup("Kid", "Q1,http://127.0.0.1/q\n");
        groups.load();
        assertEquals("マイコレクション[] Kid[1 Q1 http://127.0.0.1/q] Kids[2 K1 http://127.0.0.1/k]", describe(groups));
        assertEquals("1234", groups.get(2).lockCode);
        assertEquals("", groups.get(1).lockCode);

        // a favourite whose channel is missing now is kept, but not shown
        Harness.live().edit().putString(ChannelData.KEY, "2,0\n7,0\nrubbish\n").commit();
        ChannelData favourites = new ChannelData(context);
        groups.loadFavorites(favourites);
        assertEquals("マイコレクション[2 K1 http://127.0.0.1/k]", describe(groups.subList(0, 1)));
        favourites.add(new PlaylistEntry(1, 0));
        // Removing entry 0 drops "2,0". The saved text shows that "7,0" was kept and "rubbish" was
        // not.
        favourites.removeAt(0);
        favourites.save(context);
        assertEquals("7,0\n1,0\n", Harness.live().getString(ChannelData.KEY, null));
        assertTrue(new ChannelData(context).isFavorite(1, 0));

        // removing "Kid" leaves "Kids"; the lock comes off by storing the group under its name
        ChannelGroupList.removeGroup("Kid");
        ChannelGroupList.removeGroup("Kids");
        ChannelGroupList.saveGroup("Kids", "K1,http://127.0.0.1/k\n");
        groups.load();
        assertEquals("マイコレクション[] Kids[1 K1 http://127.0.0.1/k]", describe(groups));
        assertEquals("", groups.get(1).lockCode);
        // Only the plain key is left, so the locked "Kids_1234" entry is gone from the file.
        assertEquals("[Kids]", groupsFile().getAll().keySet().toString());
    }

    private static android.content.SharedPreferences groupsFile() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("groups", Context.MODE_PRIVATE);
    }

    private static String describe(List<ChannelGroup> groups) {
        StringBuilder out = new StringBuilder();
        for (ChannelGroup group : groups) {
            // Each group is written as its name and then its channels in brackets, as number, name
            // and '#'-joined addresses, with groups separated by spaces.
            out.append(out.length() > 0 ? " " : "").append(group.name).append('[');
            for (int i = 0; i < group.channels.size(); i++) {
                ChannelItem item = group.channels.get(i);
                out.append(i > 0 ? ", " : "").append(item.number).append(' ').append(item.name).append(' ')
                        .append(String.join("#", item.urls));
            }
            out.append(']');
        }
        return out.toString();
    }
}
