// Stand-in for the Vungle SDK's VungleError: only the members this project calls.
package com.vungle.ads;

/** An error with a numeric code and a message; getLocalizedMessage() gives the message too. */
public class VungleError extends Exception {
    public static final int SDK_NOT_INITIALIZED = 6;
    public static final int INVALID_APP_ID = 2;
    public static final int INVALID_PLACEMENT_ID = 201;
    public static final int INVALID_ADM = 203;
    public static final int AD_NOT_LOADED = 210;
    public static final int AD_UNABLE_TO_PLAY = 304;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        super(errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
