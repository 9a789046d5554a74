/*
 * Runs the update check and the channel-list download off the main thread and reports back on the
 * main thread. An instance copies the launcher's connection statics when it is constructed, so
 * those must be filled first. check then fetches the update answer and parses it into the class's
 * static fields, downloads the list text into SplashActivity.channelListText, and finally posts
 * onFinish to the main looper. Results are published only through statics, which keep their
 * previous values when a step fails.
 */
package com.seltalio.lt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltalio.lt.listener.OnFinishListener;
import com.seltalio.lt.util.FileUtil;
import com.seltalio.lt.util.NetworkUtil;
import com.setting.MySettings;

import org.json.JSONObject;

/**
 * Asks the update address for the newest version and reloads the channel list text.
 * <p>
 * The update address answers with a JSON object: "versionName" (text), "versionCode" (number),
 * "apkUrl" (address of the package), "apkSize" (size in MB, text), "content" (release notes)
 * and "force" (1 = forced update). An answer whose versionCode is above {@link #versionCode}
 * sets {@link #updateStatus} to 1; otherwise it is 0.
 */
public class UpdateChecker {

    /** 1 when a newer version is offered, 0 when not. */
    public static int updateStatus;
    /** Size of the package in MB. */
    public static String apkSize = "";
    public static String versionName = "";
    public static String updateContent = "";
    /** Above 0: the update starts without asking. */
    public static int forceUpdate;
    public static String apkUrl = "";

    /**
     * Optional settings source; when it is null, check creates a new MySettings from the context
     * on each run.
     */
    public MySettings settings;
    // The connection fields start as the launcher's configuration.
    public String apiUrl = SplashActivity.apiUrl;
    public String channelCode = SplashActivity.channelCode;
    public int versionCode = SplashActivity.versionCode;
    public String deviceId = SplashActivity.deviceId;
    public String macAddress = SplashActivity.macAddress;
    public String authToken = SplashActivity.authToken;
    public String userId = SplashActivity.userId;
    public String licenseKey = SplashActivity.licenseKey;

    private final Context context;
    private OnFinishListener onFinishListener;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    /**
     * On a worker thread: reads the update answer from {@link #apiUrl} (when it is an http
     * address), then downloads the list at the saved list address (setting "ChannelListUrl")
     * into {@link SplashActivity#channelListText}; then calls the finish listener on the main
     * thread.
     */
    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (apiUrl != null && NetworkUtil.isValidUrl(apiUrl)) {
                    try {
                        // Only readText or the JSONObject constructor can throw here, because the
                        // opt calls return defaults. A failure leaves every static as it was,
                        // while a parsed answer overwrites all six.
                        JSONObject answer = new JSONObject(FileUtil.readText(apiUrl, null));
                        versionName = answer.optString("versionName", "");
                        apkUrl = answer.optString("apkUrl", "");
                        apkSize = answer.optString("apkSize", "");
                        updateContent = answer.optString("content", "");
                        forceUpdate = answer.optInt("force", 0);
                        // Compares against this instance's copy: an answer code of 12 against an
                        // installed 11 gives 1, while 11 or a missing code (read as 0) gives 0.
                        updateStatus = answer.optInt("versionCode", 0) > versionCode ? 1 : 0;
                    } catch (Exception e) {
                        // no update information
                    }
                }
                MySettings s = settings != null ? settings : new MySettings(context);
                String listUrl = s.getString("ChannelListUrl", "");
                // An empty list address skips the download and keeps the current list text.
                if (listUrl.length() > 0) {
                    try {
                        SplashActivity.channelListText = FileUtil.readText(listUrl, null);
                    } catch (Exception e) {
                        // the previous list text stays
                    }
                }
                // Uses a Handler on the main looper so the finish listener can touch the UI. The
                // post follows both try blocks, so failed downloads still lead to onFinish.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinishListener != null) {
                            onFinishListener.onFinish();
                        }
                    }
                });
            }
        }).start();
    }
}
