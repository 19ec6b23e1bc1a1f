/*
 * Turns a FeedAd network key into SDK setup and request inputs. It initialises FeedAd with the
 * token part of the key and returns the placement part, and it builds request options from
 * targeting data.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.feedad.android.AdRequestOptions;
import com.feedad.android.FeedAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class FeedAdHelper {

    @NonNull
    public static synchronized String initAndExtractPlacementId(@NonNull Application application, @NonNull String key) throws Exception {
        // For token:placement this yields token and placement, and any parts after the second are
        // ignored. For token: it gives one element, because split drops trailing empty strings, so
        // the check below fails.
        String[] keys = key.split(":");
        if (keys.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(FeedAdHelper.class, "Not enough arguments for FeedAd config! Check your network key configuration.");
            }
            throw new Exception("AdId does not have two required parts");
        }
        String clientToken = keys[0];
        String placementId = keys[1];
        FeedAd.init(application, clientToken, true, false);
        return placementId;
    }

    @Nullable
    public static synchronized AdRequestOptions createAdRequestOptions(@Nullable TargetingInformation targetingInformation) {
        // Options stay null unless a content targeting URL is present.
        AdRequestOptions adRequestOptions = null;
        if (targetingInformation != null && targetingInformation.getContentTargetingUrl() != null) {
            adRequestOptions = new AdRequestOptions.Builder().setContentUrl(targetingInformation.getContentTargetingUrl()).create();
        }

        return adRequestOptions;
    }
}
