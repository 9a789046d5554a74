/*
 * Stateless helpers: marker-based substring extraction and id parsing, a blocking GET whose answer
 * is dropped, the app's version name, URL validation, and a TCP reachability probe. The probe runs
 * on a one-off executor and is bounded by a 3 s connect timeout.
 */
package com.seltalio.lt.util;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Text and address helpers.
 */
public class NetworkUtil {

    private static final int REACH_TIMEOUT = 3000;

    /**
     * The text between the first start marker and the next end marker after it. An empty end, or
     * an end marker that does not follow, takes the rest of the text. "" when start is not found.
     */
    public static String extract(String text, String start, String end) {
        // Only the first start marker counts; e.g. extract("a=1&b=2", "b=", "&") finds no "&"
        // after it and returns "2".
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        if (end.length() == 0) {
            return text.substring(from);
        }
        // The search for end starts after the start marker, so an end marker before or inside it
        // is not matched.
        int to = text.indexOf(end, from);
        return to < 0 ? text.substring(from) : text.substring(from, to);
    }

    /**
     * Sends a GET to url on the calling thread and ignores the answer.
     */
    public static void requestUrl(String url) {
        try {
            FileUtil.readText(url, null);
        } catch (Exception e) {
            // the answer is not used
        }
    }

    /**
     * This app's version name, "" when unknown.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True for an http or https address with a host.
     */
    public static boolean isValidUrl(String url) {
        try {
            URL u = new URL(url);
            // URL also accepts schemes such as ftp or file, so the protocol is checked explicitly;
            // a null or malformed address throws and gives false.
            return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol()))
                    && u.getHost() != null && u.getHost().length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the host of url accepts a connection on its port within 3 seconds. The
     * connection is made on a worker thread, so this may be called on the main thread.
     */
    public static boolean isReachable(String url) {
        if (!isValidUrl(url)) {
            return false;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final URL u = new URL(url);
            Future<Boolean> result = executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    Socket socket = new Socket();
                    try {
                        // Without an explicit port the scheme's default is used: 80 for http, 443
                        // for https.
                        int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
                        socket.connect(new InetSocketAddress(u.getHost(), port), REACH_TIMEOUT);
                        return true;
                    } finally {
                        socket.close();
                    }
                }
            });
            // The wait is one second longer than the connect timeout, so the socket's own timeout
            // normally ends the task first. A timeout, a refused connection or an interruption all
            // land in the catch and give false.
            return result.get(REACH_TIMEOUT + 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every path, so the executor made for this call is always shut down and a
            // probe still running is interrupted.
            executor.shutdownNow();
        }
    }

    /**
     * The id an address names: the value of its "id=" parameter, else the text itself (a title
     * is searched as it is).
     */
    public static String extractId(String url) {
        // "id=" is matched anywhere, so "vid=7&x=1" also yields "7"; without it a title such as "
        // Foo " comes back trimmed.
        if (url.contains("id=")) {
            return extract(url, "id=", "&");
        }
        return url.trim();
    }
}
