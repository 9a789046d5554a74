/*
 * Launch screen that fills shared static configuration and then hands over to the player. onCreate
 * reads the app's version code, the saved update address, the device model and a hardware address
 * into static fields, then starts an UpdateChecker, which copies these statics when it is built.
 * When the checker finishes on the main thread, startPlayer opens PlayerActivity and closes this
 * screen. Other classes read the public statics directly, so these hold whatever the latest launch
 * or check wrote.
 */
package com.seltalio.lt;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.seltalio.lt.listener.OnFinishListener;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher. It holds the player's static configuration and the device's name and hardware
 * address, runs the update check at the saved update address (setting "updateApi" of the file
 * "live"), which also loads the channel list at the saved list address (setting "ChannelListUrl")
 * into {@link #channelListText}, then starts {@link PlayerActivity} and finishes. PlayerActivity
 * restarts it the same way (extra "parent" = "player").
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
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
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
    public static String channelListText = "";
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
        apiUrl = getSharedPreferences("live", MODE_PRIVATE).getString("updateApi", "");
        deviceName = Build.MODEL;
        macAddress = readMacAddress();
        // Built only after apiUrl, versionCode and macAddress are set, because UpdateChecker
        // copies those statics in its field initialisers; built earlier, it would keep stale
        // values.
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                startPlayer();
            }
        });
        // check returns at once. The work runs on another thread, and onFinish fires later on the
        // main thread whether or not the update or list download succeeded.
        updateChecker.check();
    }

    /** The hardware address of the first network interface that has one ("AA:BB:…"), or "". */
    private static String readMacAddress() {
        try {
            // Takes the first interface, in enumeration order, whose hardware address is
            // non-empty. A null enumeration makes Collections.list throw, and the catch then leads
            // to "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two uppercase hex digits, separated by colons; %X
                        // treats a negative byte as unsigned, so -85 prints "AB".
                        text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return text.toString();
                }
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "";
    }

    private void startPlayer() {
        startActivity(new Intent(this, PlayerActivity.class));
        // finish removes this screen so that Back from the player does not return to it.
        finish();
    }
}
