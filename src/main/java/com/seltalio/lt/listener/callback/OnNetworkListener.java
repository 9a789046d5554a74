/*
 * PlayerStateStore calls onNetworkChanged on each connectivity change that does not report lost
 * connectivity.
 */
package com.seltalio.lt.listener.callback;

/**
 * Told when the network connection comes back.
 */
public interface OnNetworkListener {

    void onNetworkChanged();
}
