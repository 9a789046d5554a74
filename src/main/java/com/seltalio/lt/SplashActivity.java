package com.seltalio.lt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.seltalio.lt.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. It holds the player's static configuration, loads the channel list at the saved
 * list address (setting "ChannelListUrl" of the file "live") into {@link #sourceUrl}, then
 * starts {@link PlayerActivity} and finishes. PlayerActivity restarts it the same way (extra
 * "parent" = "player").
 */
public class SplashActivity extends Activity {

    /** Text of the periodic overlay. */
    public static String adText = "";
    /** Folder under the external storage root for the app's files. */
    public static String appFolder = "lt";
    /** Minutes between overlays. */
    public static int overlayInterval = 2;
    /** 1: check for updates every {@link #periodicTaskPeriod} ms. */
    public static int periodicTaskFlag = 1;
    public static long periodicTaskPeriod = 3600000L;
    /** Seconds an overlay stays. */
    public static int overlayDuration = 10;
    /** Groups that always use a 5 s buffer timeout. */
    public static List<String> fixedTimeoutGroups = new ArrayList<>();
    public static String serverUrl = "";
    public static String signKey = "";
    public static String userId = "";
    public static int defaultCodeModel = 0;
    /** Below 1: the player uses 10000 ms. */
    public static int defaultBufferTimeOut = 0;
    public static String defaultProvince = "";
    public static String currentProvider = "";
    public static int validDays = 0;
    public static int validType = 0;
    public static String account = "";
    public static String currentPackage = "";
    public static String notice = "";
    public static String macAddress = "";
    public static String deviceName = "";
    /** Choices of the province menu. */
    public static List<String> optionNames = new ArrayList<>();
    /** The channel list text ("$c_start&lt;group&gt;$c_end" blocks of "name,url#url" lines). */
    public static String sourceUrl = "";
    /** Address of the update information (see {@link UpdateChecker}). */
    public static String apiUrl = "";
    public static String channelCode = "";
    /** This app's version code, read on start. */
    public static int versionCode = 0;
    public static String deviceId = "";
    public static String authToken = "";
    public static String licenseKey = "";
    /** Resource sites for movie search ({"model":[{"name":..,"api":..}]}); "" = built-in list. */
    public static String sourceListJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // keeps the previous value
        }
        final String listUrl = getSharedPreferences("live", MODE_PRIVATE).getString("ChannelListUrl", "");
        if (listUrl.length() == 0) {
            startPlayer();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sourceUrl = FileUtil.readText(listUrl, null);
                } catch (Exception e) {
                    // the previous list text stays
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        startPlayer();
                    }
                });
            }
        }).start();
    }

    private void startPlayer() {
        startActivity(new Intent(this, PlayerActivity.class));
        finish();
    }
}
