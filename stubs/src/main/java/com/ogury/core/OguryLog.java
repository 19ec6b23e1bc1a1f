// Stand-in for the Ogury SDK's OguryLog: only the members this project calls.
package com.ogury.core;

public class OguryLog {

    public enum Level {
        DEBUG
    }

    private static volatile Level level;

    public static void enable(Level level) {
        // The level is only stored; the Ogury SDK turns on its own logging.
        OguryLog.level = level;
    }
}
