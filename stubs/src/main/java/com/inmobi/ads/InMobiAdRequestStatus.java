// Stand-in for the InMobi SDK's InMobiAdRequestStatus: only the members this project calls.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    /**
     * Only two codes exist here; the real SDK also reports causes such as NO_FILL and network
     * errors.
     */
    public enum StatusCode {
        REQUEST_INVALID,
        SDK_NOT_INITIALIZED
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /** The failure a request with this placement ID gets, or null when it can load. */
    static InMobiAdRequestStatus checkRequest(long placementId) {
        if (!com.inmobi.sdk.InMobiSdk.isSDKInitialized()) {
            return new InMobiAdRequestStatus(StatusCode.SDK_NOT_INITIALIZED, "InMobi SDK is not initialized");
        }
        if (placementId <= 0) {
            return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "Invalid placement ID: " + placementId);
        }
        return null;
    }
}
