package com.seltalio.lt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the host's part for the program and prints what its screen shows.
 * Run with: mvn -B test -Dtest=StartExample -Dlist=http://127.0.0.1:8000/list.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        String list = System.getProperty("list", "");
        Harness.live().edit().putString("ChannelListUrl", list).commit();
        Harness.mediaForEveryAddress();
        ActivityController<PlayerActivity> player = Harness.start();
        System.out.println(Harness.screen(player.get()));
    }
}
