// Stand-in for the Digital Turbine (Inneractive) SDK's OnFyberMarketplaceInitializedListener: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface OnFyberMarketplaceInitializedListener {
    void onFyberMarketplaceInitialized(FyberInitStatus status);

    enum FyberInitStatus {
        SUCCESSFULLY,
        INVALID_APP_ID,
        FAILED
    }
}
