package com.nagasoft.player;

/**
 * Stand-in for the VJPlayer engine's callback interface; the real library is a native engine not
 * served by any registry here. The engine reports the address the player should open.
 */
public interface UrlChanged {

    void onUrlChanged(String url);
}
