// Stand-in for the Display.io SDK's DioSdkException: only the members this project calls.
package com.brandio.ads.exceptions;

public class DioSdkException extends Exception {

    public DioSdkException(String message) {
        super(message);
    }
}
