// Stand-in for the YOC VIS.X SDK's ActionTracker: only the members this project calls.
package com.yoc.visx.sdk.adview.tracker;

import com.yoc.visx.sdk.VisxAdManager;

public interface ActionTracker {
    void onAdResponseReceived(VisxAdManager visxAdManager, double price, String currency);

    void onAdLoadingFailed(VisxAdManager visxAdManager, String message, int errorCode, boolean isFinal);

    default void onAdRequestStarted(VisxAdManager visxAdManager) {
    }

    default void onAdLoadingStarted(VisxAdManager visxAdManager) {
    }

    default void onAdLoadingFinished(VisxAdManager visxAdManager, String message) {
    }

    default void onAdViewable() {
    }

    default void onAdSizeChanged(int width, int height) {
    }

    default void onEffectChange(String effect) {
    }

    default void onAdClicked() {
    }

    default void onAdLeftApplication() {
    }

    default void onAdResumeApplication() {
    }

    default void onLandingPageOpened(boolean inExternalBrowser) {
    }

    default void onLandingPageClosed() {
    }

    default void onVideoFinished() {
    }

    default void onInterstitialWillBeClosed() {
    }

    default void onInterstitialClosed() {
    }

    default void onAdClosed() {
    }

    default void stickyAdOpened(VisxAdManager visxAdManager) {
    }

    default void stickyAdWillBeClosed(VisxAdManager visxAdManager) {
    }

    default void stickyAdClosed(VisxAdManager visxAdManager) {
    }
}
