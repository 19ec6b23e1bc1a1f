// Stand-in for the Moloco SDK's MolocoAdError: only the members this project calls.
package com.moloco.sdk.publisher;

public final class MolocoAdError {
    public enum ErrorType {
        SDK_INIT_ERROR,
        AD_LOAD_FAILED,
        AD_SHOW_ERROR
    }

    public enum AdCreateError {
        SDK_INIT_WAS_NOT_COMPLETED("Moloco SDK is not initialized"),
        INVALID_AD_UNIT_ID("Invalid ad unit id");

        private final String description;

        AdCreateError(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private final String adUnitId;
    private final ErrorType errorType;
    private final String description;

    public MolocoAdError(String adUnitId, ErrorType errorType, String description) {
        this.adUnitId = adUnitId;
        this.errorType = errorType;
        this.description = description;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return errorType + ": " + description;
    }
}
