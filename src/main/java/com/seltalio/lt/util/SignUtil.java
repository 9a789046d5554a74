/*
 * Hashes UTF-8 text with MD5 and writes the 16 digest bytes as 32 lower-case hex digits.
 */
package com.seltalio.lt.util;

import java.security.MessageDigest;

/**
 * Request signatures.
 */
public class SignUtil {

    /**
     * The MD5 digest of text (UTF-8) as 32 lower-case hex digits.
     */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes negative bytes print as two hex digits; e.g. byte -1
                // gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
