/*
 * PlayerStateStore calls onRefresh when the time, date or time zone is changed.
 */
package com.seltalio.lt.listener.callback;

/**
 * Told when the shown player information should be refreshed.
 */
public interface OnRefreshListener {

    void onRefresh();
}
