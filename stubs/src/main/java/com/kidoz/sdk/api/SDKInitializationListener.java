// Stand-in for the Kidoz SDK's SDKInitializationListener: only the members this project calls.
package com.kidoz.sdk.api;

public interface SDKInitializationListener {
    void onInitSuccess();

    void onInitError(String errorMessage);
}
