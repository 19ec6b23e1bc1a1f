// Stand-in for the Smaato SDK's InterstitialError: only the members this project calls.
package com.smaato.sdk.interstitial;

public enum InterstitialError {
    INVALID_REQUEST,
    AD_UNLOADED
}
