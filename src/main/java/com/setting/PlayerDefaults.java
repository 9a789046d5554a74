package com.setting;

/**
 * Defaults the player starts with.
 */
public class PlayerDefaults {

    /** The player kind a new PlayerActivity starts with. */
    public static int playerType = 0;
}
