// Stand-in for the Amazon Publisher Services SDK's AdError: only the members this project calls.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode {
        REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
