// Stand-in for AppLovin MAX's MaxError: only the members this project calls.
package com.applovin.mediation;

/** An error with a numeric code and a message. */
public class MaxError {
    public static final int NO_FILL = 204;
    public static final int NOT_READY = -24;

    private final int code;
    private final String message;

    /**
     * Constructible here; in AppLovin MAX, MaxError is an interface.
     */
    public MaxError(int code, String message) {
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
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
