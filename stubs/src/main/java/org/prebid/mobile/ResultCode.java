// Stand-in for Prebid Mobile's ResultCode: only the members this project calls.
package org.prebid.mobile;

/** The outcome of fetchDemand. */
public enum ResultCode {
    SUCCESS,
    INVALID_ACCOUNT_ID,
    INVALID_CONFIG_ID,
    INVALID_HOST_URL,
    INVALID_CONTEXT,
    INVALID_AD_OBJECT
}
