/*
 * PlayerStateStore calls onSave each time the screen-off broadcast arrives.
 */
package com.seltalio.lt.listener.callback;

/**
 * Told when the playback position should be saved.
 */
public interface OnSaveListener {

    void onSave();
}
