/*
 * Starts a new thread per request and reads through FileUtil.readText without a User-Agent. get
 * hops back to the main Looper through a Handler, while download calls back on its worker.
 * saveChannels splits a marked-up channel text into groups for ChannelGroupList. getLocalIpAddress
 * scans the network interfaces.
 */
package com.seltalio.lt.util;

import android.os.Handler;
import android.os.Looper;

import com.seltalio.lt.b.ChannelGroupList;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Requests run on their own thread. {@link #get} answers on the main thread; {@link #download}
 * answers on its worker thread (its caller prepares a Looper there itself).
 */
public class HttpUtil {

    /**
     * Reads the text at url; the callback runs on the main thread.
     */
    public static void get(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The text is final so the posted Runnable can capture it; success and failure
                    // are posted as separate Runnables.
                    final String text = FileUtil.readText(url, null);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(text);
                        }
                    });
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the text at url; the callback runs on the download thread.
     */
    public static void download(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    // onSuccess is called outside the try, so an exception thrown by it is not
                    // passed back through onFailure.
                    text = FileUtil.readText(url, null);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(text);
            }
        }).start();
    }

    /**
     * Stores every "$c_start&lt;group&gt;$c_end" block of a channel list as a stored group (see
     * {@link ChannelGroupList#saveGroup}) and returns how many groups were stored.
     */
    public static int saveChannels(String list) {
        int count = 0;
        // blocks[0] is the text before the first marker and is skipped unless it holds "$c_end".
        // E.g. "$c_startNews$c_end\nA,u\n" stores the group "News" with "A,u\n".
        String[] blocks = list.split("\\$c_start");
        for (String block : blocks) {
            int end = block.indexOf("$c_end");
            if (end < 0) {
                continue;
            }
            String name = block.substring(0, end);
            // Surrounding whitespace is trimmed and exactly one newline is appended, so every
            // stored group ends in a line break.
            String lines = block.substring(end + "$c_end".length()).trim();
            // A block with an empty name, such as "$c_start$c_end...", is skipped and not counted.
            if (name.length() == 0) {
                continue;
            }
            ChannelGroupList.saveGroup(name, lines + "\n");
            count++;
        }
        return count;
    }

    /**
     * The device's first IPv4 address that is not a loopback address, else "127.0.0.1".
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Returns the first match in the platform's interface order, skipping IPv6 and
                    // loopback addresses; any failure falls back to the loopback text.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return "127.0.0.1";
    }
}
