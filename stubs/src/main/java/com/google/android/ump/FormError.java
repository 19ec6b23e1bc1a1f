// Stand-in for Google's User Messaging Platform FormError: only the members this project calls.
package com.google.android.ump;

public class FormError {
    /** Consent information could not be requested for the given activity. */
    public static final int INVALID_OPERATION = 1;
    /** A form was requested before consent information was updated, or shown twice. */
    public static final int FORM_UNAVAILABLE = 2;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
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
        return "FormError(" + errorCode + ", " + message + ")";
    }
}
