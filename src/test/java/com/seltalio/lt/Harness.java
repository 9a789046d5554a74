/*
 * Shared by the tests: it launches SplashActivity, waits for it to finish and builds
 * PlayerActivity from the intent the splash started, and it offers helpers to press keys, wait on
 * the main looper, read list rows and find which video view plays which address. Settings go
 * through the live SharedPreferences, which tests fill before start. Work runs on other threads as
 * well as the main looper, so idleUntil alternates idling with real sleeps, and every wait is
 * bounded by ten seconds, after which callers assert.
 */
package com.seltalio.lt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.view.IJKVideoView;
import com.view.XVideoView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Does the host's part: launches SplashActivity as Android does and follows it into PlayerActivity. */
final class Harness {
    /**
     * No instances; every member is static.
     */
    private Harness() {
    }

    /**
     * The settings file named live, which the tests write and the app reads.
     */
    static SharedPreferences live() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("live", Context.MODE_PRIVATE);
    }

    /** Every address gets media info, so either player can prepare. */
    static void mediaForEveryAddress() {
        // Every source gets a 60-second duration and no preparation delay, so no address is left
        // without info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    static void idleUntil(java.util.function.BooleanSupplier condition) {
        // Wall-clock time is used because other threads, such as network requests, run in real
        // time and not on the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        // On timeout it returns without failing, so callers assert afterwards and the message
        // names what was missing.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms sleep gives other threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the launcher activity and returns the PlayerActivity it starts, created and resumed. */
    static ActivityController<PlayerActivity> start() {
        // The built-in programme guide and weather addresses are outside hosts: a test that names
        // none of its own gets a closed local port instead.
        SharedPreferences.Editor local = live().edit();
        // Only missing keys are filled, so a value a test set is kept.
        if (!live().contains("epgApi")) {
            local.putString("epgApi", "http://127.0.0.1:9/epg");
        }
        if (!live().contains("weatherApi")) {
            local.putString("weatherApi", "http://127.0.0.1:9/weather?");
        }
        // commit, not apply, so the values are written before the activities read them.
        local.commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup creates, starts and resumes the splash; once it is finishing it has started its
        // successor.
        idleUntil(() -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("SplashActivity started nothing");
        }
        // Building from the started intent gives PlayerActivity whatever SplashActivity put in it.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, next).setup();
        // One more idle runs the posts made during setup before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** Presses and lets go of a key, as a remote control does. */
    static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling runs what the key posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the video view got the channel's address (http://127.0.0.1/name) and the loading banner names it. */
    static void waitPlaying(Activity activity, String name) {
        String address = "http://127.0.0.1/" + name;
        // The banner is the name in upper case followed by a fixed route part, so n1 gives N1
        // [線路1/1].
        String banner = name.toUpperCase() + " [線路1/1]";
        idleUntil(() -> address.equals(playingAddress(activity)) && banner.equals(text(activity, R.id.ez_tv_channel_name)));
        // After a timeout these asserts report which of the two did not match.
        org.junit.Assert.assertEquals(address, playingAddress(activity));
        org.junit.Assert.assertEquals(banner, text(activity, R.id.ez_tv_channel_name));
    }

    /** The row a list shows at an adapter position, once the main looper has laid it out. */
    static View row(RecyclerView list, int position) {
        // Idling first lets a pending layout place the row; the assert fails if the position is
        // still not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        org.junit.Assert.assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The text of one view in each row a list shows. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        // Only rows laid out as children are read, so a row scrolled out of view is missing from
        // the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** The address the visible video view was given. */
    static String playingAddress(Activity activity) {
        IJKVideoView ijk = activity.findViewById(R.id.ijkplayer);
        XVideoView x = activity.findViewById(R.id.mplayer);
        // The IJK view is checked first; with neither view visible the result is null, which is
        // how a test sees that nothing plays.
        if (ijk.getVisibility() == View.VISIBLE) {
            return ijk.getVideoPath();
        }
        return x.getVisibility() == View.VISIBLE ? x.getVideoPath() : null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the screen shows: the info bar, the playing address and any dialog or toast. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("channel: ").append(text(activity, R.id.tv_channel_bar_number)).append(' ')
                .append(text(activity, R.id.tv_channel_bar_name)).append(' ')
                .append(text(activity, R.id.tv_source)).append('\n');
        out.append("video: ").append(playingAddress(activity)).append('\n');
        IJKVideoView ijk = activity.findViewById(R.id.ijkplayer);
        // Request headers appear only for the visible IJK view, and only when it has any.
        if (ijk.getVisibility() == View.VISIBLE && ijk.headers != null) {
            for (Map.Entry<String, String> header : ijk.headers.entrySet()) {
                out.append("header: ").append(header.getKey()).append(": ").append(header.getValue()).append('\n');
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has since been closed is left out; only an AlertDialog adds its title and
        // message.
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ");
            if (dialog instanceof AlertDialog) {
                out.append(shadowOf((AlertDialog) dialog).getTitle()).append(' ')
                        .append(shadowOf((AlertDialog) dialog).getMessage());
            }
            out.append('\n');
        }
        // The shadow keeps the latest toast, so it stays in the output after it would have left
        // the screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }
}
