/*
 * Wraps blocking HttpURLConnection reads. readText encodes the address with toAscii, applies a
 * fixed 10 s connect and 15 s read timeout, and returns the whole body as UTF-8 text. fetch runs
 * readText on a throwaway thread and drops the result. isVpnActive separately scans network
 * interface names.
 */
package com.seltalio.lt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

/**
 * Plain HTTP reads and a VPN check.
 */
public class FileUtil {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Reads the text (UTF-8) at url on the calling thread, sending userAgent as User-Agent when it
     * is not empty. An HTTP status of 400 or more throws.
     */
    public static String readText(String url, String userAgent) throws IOException {
        // toAscii runs first, so spaces and non-ASCII characters in the address reach the
        // connection percent-encoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(toAscii(url)).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (userAgent != null && userAgent.length() > 0) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        try {
            // getResponseCode performs the request. The status is checked before getInputStream,
            // so an error status becomes an IOException naming the code and the unencoded address.
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // The outer finally disconnects on every path, including the status exception; the
            // inner one first closes the stream when it was opened.
            connection.disconnect();
        }
    }

    /**
     * True while a VPN interface (tun/ppp) is up.
     */
    public static boolean isVpnActive() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                // Matches by name prefix only and ignores interfaces that are down; any exception
                // while listing the interfaces also ends in false.
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Sends a GET to url on its own thread and ignores the answer (e.g. a command to a local
     * proxy).
     */
    public static void fetch(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readText(url, null);
                } catch (Exception e) {
                    // the answer is not used
                }
            }
        }).start();
    }

    /**
     * Percent-encodes (UTF-8) the characters a request line cannot carry: spaces and non-ASCII
     * characters such as a search word. Everything else is kept as written.
     */
    static String toAscii(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII from '!' to '~' passes through unchanged, including '%', '?' and
            // '&', so query syntax and existing escapes are kept. Space, control characters and
            // everything from 0x7f up are encoded.
            if (c > 0x20 && c < 0x7f) {
                sb.append(c);
                continue;
            }
            int end = i + 1;
            // A surrogate pair is encoded as one code point, so a character outside the BMP yields
            // four %XX groups, and i then skips past its low surrogate.
            if (Character.isHighSurrogate(c) && end < url.length()) {
                end++;
            }
            for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return sb.toString();
    }
}
