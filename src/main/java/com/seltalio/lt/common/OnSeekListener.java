package com.seltalio.lt.common;

/**
 * Told the time-shift position the user chose on the seek bar.
 */
public interface OnSeekListener {

    /**
     * @param stime "&lt;start yyyyMMdd&gt;&lt;HHmmss&gt;-&lt;now yyyyMMddHHmmss&gt;"
     */
    void onSeek(String stime);
}
