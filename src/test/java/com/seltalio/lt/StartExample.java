/*
 * Starts the player against a channel list given on the command line, with media playback faked
 * for every address, and prints what its screen shows. The programme and weather addresses come
 * from system properties, or else from the list's own server.
 */
package com.seltalio.lt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the host's part for the program and prints what its screen shows.
 * Run with: mvn -B test -Dtest=StartExample -Dlist=http://127.0.0.1:8000/list.txt
 * (optional: -Depg=... and -Dweather=... for the programme guide and weather addresses).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        String list = System.getProperty("list", "http://127.0.0.1:8000/list.txt");
        // The programme guide and weather ask the list's own server unless told otherwise.
        String server = list.replaceAll("^(\\w+://[^/]+).*$", "$1");
        Harness.live().edit().putString("ChannelListUrl", list)
                .putString("epgApi", System.getProperty("epg", server + "/epg"))
                .putString("weatherApi", System.getProperty("weather", server + "/weather?")).commit();
        Harness.mediaForEveryAddress();
        ActivityController<PlayerActivity> player = Harness.start();
        // Harness.screen renders the started activity's visible state as text.
        System.out.println(Harness.screen(player.get()));
    }
}
