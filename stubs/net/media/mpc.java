package net.media;

/**
 * Stand-in for the "msc" streaming engine; the real library is a native engine not served by any
 * registry here. It turns an msc address into a playable one by giving it the http scheme
 * ("msc://host/x" plays "http://host/x").
 */
public class mpc {

    private static mpc instance;

    public static synchronized mpc getInstance() {
        if (instance == null) {
            instance = new mpc();
        }
        return instance;
    }

    /** Returns the address the player should open for the given msc address. */
    public String getUrl(String address) {
        return "http" + address.substring(address.indexOf(':'));
    }

    /** Would stop the engine; the stand-in runs nothing. */
    public void MPCStop() {
    }
}
