/*
 * Presents a FeedAd interstitial as a fullscreen ad in three stages: load starts a request, the
 * request listener stores the presenter the SDK hands back, and showInternal uses that presenter
 * to display the ad. Both fields are cleared on unload, so showing works only between a successful
 * load callback and the next unload. Playback callbacks map opening to a click and a completed
 * placement to an earned incentive.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.feedad.android.FeedAd;
import com.feedad.android.FeedAdError;
import com.feedad.android.InterstitialAd;
import com.feedad.android.InterstitialAdPlaybackListener;
import com.feedad.android.InterstitialAdPresenter;
import com.feedad.android.InterstitialAdRequestListener;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.FeedAdHelper;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class FeedAdFullscreen extends FullscreenAd {

    private InterstitialAd interstitialAd;
    private InterstitialAdPresenter feedAdInterstitialAdPresenter;

    @Override
    public boolean load(@NonNull Activity activity, @NonNull String adId, @Nullable BannerSize bannerSize) {
        super.load(activity, adId, bannerSize);
        // The id given to the helper is the one returned by removeRewardedVideoPrefix, not the raw
        // value passed to the base load.
        adId = removeRewardedVideoPrefix(adId);

        String adPlacementId;
        try {
            adPlacementId = FeedAdHelper.initAndExtractPlacementId(activity.getApplication(), adId);
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        // True here signals only that the request started; the loaded state is set later, when
        // onAdLoaded stores the presenter.
        if (FeedAd.canRequestAd(adPlacementId)) {
            interstitialAd = FeedAd.requestInterstitialAd(
                    activity,
                    adPlacementId,
                    createInterstitialAdRequestListener(),
                    FeedAdHelper.createAdRequestOptions(getTargetingInformation())
            );
            return true;
        } else {
            notifyListenerThatAdFailedToLoad("FeedAd fullscreen can't be requested");
        }
        return false;
    }

    @Override
    protected void unloadInternal() {
        if (interstitialAd != null) {
            interstitialAd.cancel();
            interstitialAd = null;
        }
        // Clearing the presenter makes a later showInternal return false until a new load delivers
        // another one.
        feedAdInterstitialAdPresenter = null;
    }

    @Override
    protected boolean showInternal() {
        // A null presenter means no ad has finished loading, so nothing is shown and false is
        // returned.
        if (feedAdInterstitialAdPresenter != null) {
            feedAdInterstitialAdPresenter.show(getActivity(), createInterstitialAdPlaybackListener(), true);

            // The pause and shown notifications fire right after show is called, not from a
            // playback callback.
            notifyListenerPauseForAd();
            notifyListenerThatAdIsShown();
            return true;
        }
        return false;
    }

    @NonNull
    private InterstitialAdRequestListener createInterstitialAdRequestListener() {
        return new InterstitialAdRequestListener() {
            @Override
            public void onAdLoaded(InterstitialAdPresenter interstitialAdPresenter) {
                feedAdInterstitialAdPresenter = interstitialAdPresenter;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onError(FeedAdError feedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.getErrorMessage());
            }
        };
    }

    @NonNull
    private InterstitialAdPlaybackListener createInterstitialAdPlaybackListener() {
        return new InterstitialAdPlaybackListener() {
            @Override
            public void onOpened() {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onCanceled() {

            }

            @Override
            public void onPlacementComplete() {
                // onPlacementComplete has no arguments, so no reward details are available and
                // null is passed.
                notifyListenerThatUserEarnedIncentive(null);
            }

            @Override
            public void onError(FeedAdError feedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.getErrorMessage());
            }

            @Override
            public void onSkipped() {

            }
        };
    }
}
