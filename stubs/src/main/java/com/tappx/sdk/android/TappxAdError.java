// Stand-in for the Tappx SDK's TappxAdError: only the members this project calls.
package com.tappx.sdk.android;

public class TappxAdError {

    public static final int INVALID_KEY = 1;
    public static final int NO_SIZE = 2;
    public static final int NOT_READY = 3;

    private final int code;
    private final String message;

    public TappxAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "TappxAdError " + code + ": " + message;
    }

    static TappxAdError forKey(String appKey) {
        return appKey == null || appKey.isEmpty() ? new TappxAdError(INVALID_KEY, "Invalid app key") : null;
    }
}
