package com.stats;

/**
 * Stand-in for a usage-statistics service; the real library is not served by any registry here.
 * Nothing is collected or sent.
 */
public class StatsLoader {

    public void load() {
    }
}
