/*
 * Shows a FeedAd standalone ad as a banner. Load splits the ad id into a client token and a
 * placement, initialises the SDK, and starts a request. The request listener later builds the view
 * that getBannerView returns. Load success or failure arrives asynchronously through that
 * listener, and unloading cancels the request.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.feedad.android.AdViewConfig;
import com.feedad.android.FeedAd;
import com.feedad.android.FeedAdError;
import com.feedad.android.StandaloneAd;
import com.feedad.android.StandaloneAdPlaybackListener;
import com.feedad.android.StandaloneAdRequestListener;
import com.feedad.android.StandaloneAdViewFactory;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.FeedAdHelper;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class FeedAdBanner extends BannerAd {

    private View adView;
    private StandaloneAd standaloneAd;

    @Override
    public boolean load(@NonNull Activity activity, @NonNull String adId, @Nullable BannerSize bannerSize) {
        super.load(activity, adId, bannerSize);

        String adPlacementId;
        try {
            // A malformed id, such as one without a colon, throws here; the exception message is
            // reported as a load failure and false is returned.
            adPlacementId = FeedAdHelper.initAndExtractPlacementId(activity.getApplication(), adId);
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        // Returning true only means the request was started; the outcome arrives later in
        // onAdLoaded or onError.
        if (FeedAd.canRequestAd(adPlacementId)) {
            standaloneAd = FeedAd.requestStandaloneAd(
                    activity,
                    adPlacementId,
                    createStandaloneAdRequestListener(),
                    FeedAdHelper.createAdRequestOptions(getTargetingInformation())
            );
            return true;
        } else {
            notifyListenerThatAdFailedToLoad("FeedAd banner can't be requested");
        }
        return false;
    }

    @Override
    protected void unloadInternal() {
        // standaloneAd stays null when load failed before requesting, so there may be nothing to
        // cancel.
        if (standaloneAd != null) {
            standaloneAd.cancel();
        }
    }

    @Override
    @Nullable
    public View getBannerView() {
        return adView;
    }

    @NonNull
    private StandaloneAdRequestListener createStandaloneAdRequestListener() {
        return new StandaloneAdRequestListener() {
            @Override
            public <T extends View & AdViewConfig> void onAdLoaded(StandaloneAdViewFactory<T> standaloneAdViewFactory) {
                // The view is created only once the SDK delivers its factory, so getBannerView
                // returns null until this callback has run.
                adView = standaloneAdViewFactory.createStandaloneAdView(getActivity(), createStandaloneAdPlaybackListener());
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onError(FeedAdError feedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.getErrorMessage());
            }
        };
    }

    @NonNull
    private StandaloneAdPlaybackListener createStandaloneAdPlaybackListener() {
        return new StandaloneAdPlaybackListener() {
            @Override
            public void onPlacementComplete() {

            }

            @Override
            public void onSkipped() {

            }

            @Override
            public void onOpened() {
                // An opened ad is reported both as a pause request and as a click, in that order.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onError(FeedAdError feedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.getErrorMessage());
            }
        };
    }
}
