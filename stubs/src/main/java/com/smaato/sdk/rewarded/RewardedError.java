// Stand-in for the Smaato SDK's RewardedError: only the members this project calls.
package com.smaato.sdk.rewarded;

public enum RewardedError {
    INVALID_REQUEST,
    AD_UNLOADED
}
