// Stand-in for Google Mobile Ads' QueryInfoGenerationCallback: only the members this project calls.
package com.google.android.gms.ads.query;

/** Answers QueryInfo.generate. */
public abstract class QueryInfoGenerationCallback {
    public void onSuccess(QueryInfo queryInfo) {
    }

    public void onFailure(String errorMessage) {
    }
}
