package com.anymediacloud.iptv.standard;

/**
 * Stand-in for the ForceTV P2P engine; the real library is a native engine not served by any
 * registry here. The app builds the local proxy address itself, so starting and stopping the
 * engine has nothing to do in the stand-in.
 */
public class ForceTV {

    /** Would start the engine's local proxy on the given port. */
    public void start(int port) {
    }

    public void stop() {
    }
}
