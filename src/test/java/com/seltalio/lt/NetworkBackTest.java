/*
 * Counts how many times the shadow media player opens a source while connectivity broadcasts are
 * sent. The first open is the start of News1. A broadcast reporting no connectivity, with a
 * disconnected wifi network set, must leave the count at 1. Restoring the saved network and
 * sending a plain connectivity broadcast must then open the same address again, taking the count
 * to 2.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 21: when the network comes back the channel is played again; losing it replays nothing. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBackTest {
    @Test
    public void networkBackReplaysTheChannel() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_start新聞$c_end\nNews1,http://127.0.0.1/n1\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt")).putInt("codemodel", 1).commit();
        // The provider is asked for each data source set on the shadow player, so this counter is
        // the number of times a stream was opened.
        AtomicInteger opens = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opens.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        PlayerActivity player = Harness.start().get();
        Harness.idleUntil(() -> opens.get() == 1);
        assertEquals("http://127.0.0.1/n1", Harness.playingAddress(player));

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the original connected network can be put back later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The no-connectivity extra agrees with the disconnected network info set just before it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep gives any other thread time to post a replay, and the second idle runs
        // it, so a replay that should not happen would show in the count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no replay while the network is down", 1, opens.get());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        // No extras this time; the restored active network info is what reports the connection as
        // back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.idleUntil(() -> opens.get() == 2);
        assertEquals(2, opens.get());
        assertEquals("http://127.0.0.1/n1", Harness.playingAddress(player));
        server.stop();
    }
}
