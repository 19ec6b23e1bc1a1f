// Stand-in for Google Mobile Ads' QueryInfo: only the members this project calls.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.nio.charset.StandardCharsets;

/**
 * A bidding signal for one ad unit and format. generate answers on the main looper: a missing
 * context, request or ad unit id fails with a message, otherwise the query is the Base64 of
 * "format=...;adUnitId=...;requestAgent=...".
 */
public final class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdFormat adFormat, AdRequest adRequest, String adUnitId, QueryInfoGenerationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null) {
                callback.onFailure("The context is null.");
            } else if (adFormat == null) {
                callback.onFailure("The ad format is null.");
            } else if (adRequest == null) {
                callback.onFailure("The ad request is null.");
            } else if (adUnitId == null || adUnitId.trim().isEmpty()) {
                callback.onFailure("The ad unit id is missing or empty.");
            } else {
                String plain = "format=" + adFormat + ";adUnitId=" + adUnitId + ";requestAgent=" + adRequest.getRequestAgent();
                callback.onSuccess(new QueryInfo(Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        });
    }

    @Override
    public String toString() {
        return "QueryInfo{query='" + query + "'}";
    }
}
