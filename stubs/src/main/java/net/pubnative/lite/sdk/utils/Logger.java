// Stand-in for the Verve HyBid SDK's Logger: only the members this project calls.
package net.pubnative.lite.sdk.utils;

public final class Logger {
    public enum Level {
        verbose, info
    }

    private Logger() {
    }
}
