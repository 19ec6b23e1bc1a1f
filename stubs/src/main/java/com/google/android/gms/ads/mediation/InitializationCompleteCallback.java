// Stand-in for Google Mobile Ads' InitializationCompleteCallback: only the members this project calls.
package com.google.android.gms.ads.mediation;

/** Answers Adapter.initialize. */
public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String errorMessage);
}
