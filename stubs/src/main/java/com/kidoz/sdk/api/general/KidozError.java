// Stand-in for the Kidoz SDK's KidozError: only the members this project calls.
package com.kidoz.sdk.api.general;

public class KidozError {

    public static final int SDK_NOT_INITIALIZED = 1;
    public static final int NO_AD_LOADED = 2;

    private final int errorCode;
    private final String message;

    public KidozError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "KidozError(" + errorCode + ", " + message + ")";
    }
}
