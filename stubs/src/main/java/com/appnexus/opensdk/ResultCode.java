// Stand-in for the Xandr (AppNexus) SDK's ResultCode: only the members this project calls.
package com.appnexus.opensdk;

public class ResultCode {
    public static final int INVALID_REQUEST = 1;

    private final int code;
    private final String message;

    public ResultCode(int code, String message) {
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
        return code + ": " + message;
    }
}
