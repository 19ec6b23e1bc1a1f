// Stand-in for Prebid Mobile's OnCompleteListener: only the members this project calls.
package org.prebid.mobile;

/** Answers fetchDemand. */
public interface OnCompleteListener {
    void onComplete(ResultCode resultCode);
}
