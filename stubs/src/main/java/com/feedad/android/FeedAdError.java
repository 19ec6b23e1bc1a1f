// Stand-in for the FeedAd SDK's FeedAdError: only the members this project calls.
package com.feedad.android;

public class FeedAdError {

    public static final int NOT_INITIALIZED = 1;
    public static final int INVALID_PLACEMENT = 2;
    public static final int NOT_LOADED = 3;

    private final int errorCode;
    private final String errorMessage;

    public FeedAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FeedAdError " + errorCode + ": " + errorMessage;
    }
}
