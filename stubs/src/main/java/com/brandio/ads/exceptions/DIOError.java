// Stand-in for the Display.io SDK's DIOError: only the members this project calls.
package com.brandio.ads.exceptions;

public class DIOError {

    public static final int NOT_INITIALIZED = 1;
    public static final int INVALID_APP_ID = 2;
    public static final int NO_AD = 3;
    public static final int ALREADY_SHOWN = 4;

    private final int errorCode;
    private final String message;

    public DIOError(int errorCode, String message) {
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
        return "DIOError " + errorCode + ": " + message;
    }
}
