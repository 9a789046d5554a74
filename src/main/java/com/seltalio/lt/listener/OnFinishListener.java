/*
 * A single callback that takes no arguments and returns nothing.
 */
package com.seltalio.lt.listener;

/**
 * Told when a job has finished.
 */
public interface OnFinishListener {

    void onFinish();
}
