/*
 * Stores one ad's config, activity and targeting, and turns its network's callbacks into calls on
 * a single Listener. Subclasses override load (calling super first so the activity is recorded),
 * pause, resume and unloadInternal, and they call the notify methods as their SDK reports events.
 * Every notify method checks the listener for null, so once unload has dropped it, events are
 * silently lost. The pausedForAd flag links notifyListenerPauseForAd to
 * fallbackNotifyListenerThatAdWasDismissed.
 */
package com.taltator.addapptr.internal.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.taltator.addapptr.AATKitNetworkImpression;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.CollapsibleBannerOptions;
import com.taltator.addapptr.PriceInfo;
import com.taltator.addapptr.internal.SupplyChainData;
import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.AccountRulesManager;
import com.taltator.addapptr.internal.module.PlacementHistoryInfo;
import com.taltator.addapptr.internal.module.TargetingInformation;

/**
 * Base of every network adapter: holds the config, the activity and the targeting of one ad and
 * reports its load, show, click, impression and reward events to the listener that loads it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class Ad {

    /**
     * Receives one ad's events; set by the provider or placement that loads the ad.
     */
    public interface Listener {
        /**
         * Every callback has an empty default body, so a listener overrides only the events it
         * cares about.
         */
        default void onAdLoaded(@NonNull Ad ad) {}
        default void onAdFailedToLoad(@NonNull Ad ad, @Nullable String reason) {}
        default void onPauseForAd(@NonNull Ad ad) {}
        default void onResumeAfterAd(@NonNull Ad ad) {}
        default void onAdShown(@NonNull Ad ad) {}
        default void onAdClicked(@NonNull Ad ad) {}
        default void onViewableImpression(@NonNull Ad ad) {}
        default void onNetworkImpression(@NonNull Ad ad, @NonNull AATKitNetworkImpression impression) {}
        default void onUserEarnedIncentive(@NonNull Ad ad, @Nullable AATKitReward reward) {}
        default void onAdExpired(@NonNull Ad ad) {}
        default void onShowingEmpty(@NonNull Ad ad) {}
        default void onCreativeHistory(@NonNull Ad ad, @NonNull PlacementHistoryInfo info) {}
    }

    public interface ExpirationListener {
        void onAdExpired();
    }

    /**
     * The price a network tells for this ad.
     */
    public static class Price {
        private final double value;
        private final PriceInfo.Currency currency;

        public Price(double value, @NonNull PriceInfo.Currency currency) {
            this.value = value;
            this.currency = currency;
        }

        public double getValue() {
            return value;
        }

        @NonNull
        public PriceInfo.Currency getCurrency() {
            return currency;
        }
    }

    /**
     * Bound to the main looper, so work that subclasses post through it runs on the UI thread
     * whatever thread the network called back on.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private AdConfig config;
    /**
     * Null until load or resume first sets it; resume replaces it with the activity passed in.
     */
    private Activity activity;
    private TargetingInformation targetingInformation;
    private Listener interactionListener;
    /**
     * Set by notifyListenerPauseForAd and cleared by the fallback dismissal, so a pause followed
     * by two fallback calls yields one onResumeAfterAd.
     */
    private boolean pausedForAd;

    public AdConfig getConfig() {
        return config;
    }

    public void setConfig(@NonNull AdConfig config) {
        this.config = config;
    }

    public Activity getActivity() {
        return activity;
    }

    @Nullable
    public TargetingInformation getTargetingInformation() {
        return targetingInformation;
    }

    public void setTargetingInformation(@Nullable TargetingInformation targetingInformation) {
        this.targetingInformation = targetingInformation;
    }

    @Nullable
    public SupplyChainData getSupplyChainData() {
        // Read from the shared account rules on every call rather than stored per ad, so all ads
        // see the same value and changes show at once.
        return AccountRulesManager.INSTANCE.getSupplyChainData();
    }

    /**
     * The listener that hears this ad's events: the one loading it, then the placement showing it.
     */
    @Nullable
    public Listener getInteractionListener() {
        return interactionListener;
    }

    public void setInteractionListener(@Nullable Listener listener) {
        this.interactionListener = listener;
    }

    /**
     * Whether unloading drops the listener; an adapter still waiting for a late callback, such as
     * a reward, keeps it.
     */
    protected boolean shouldClearInteractionListener() {
        return true;
    }

    /**
     * Starts loading; subclasses call this first and then load through their network.
     */
    public boolean load(@NonNull Activity activity, @NonNull String adId, @Nullable BannerSize size,
                        @Nullable CollapsibleBannerOptions.CollapsiblePosition collapsibleBannerPosition, @NonNull String waterfallId) {
        // The base only records the activity and reports success; the network load happens in the
        // subclass after this returns.
        this.activity = activity;
        return true;
    }

    public void pause() {}

    public void resume(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Releases the network's objects; no event reaches the listener afterwards.
     */
    public void unload() {
        // The listener is dropped before unloadInternal runs, so events the network fires while
        // tearing down reach no one unless a subclass keeps the listener.
        if (shouldClearInteractionListener()) interactionListener = null;
        unloadInternal();
    }

    protected void unloadInternal() {}

    /**
     * The config this ad reports under; an auction adapter may report its winner's.
     */
    @Nullable
    public AdConfig getConfigForReporting() {
        // Defaults to the ad's own config, which is null when setConfig was never called.
        return config;
    }

    @Nullable
    public Price getPrice() {
        // The base has no price to give; adapters that know one override this.
        return null;
    }

    @Nullable
    public String getAdditionalInfo() {
        return null;
    }

    public boolean hasExpired() {
        return false;
    }

    public void notifyListenerThatAdWasLoaded() {
        // All notify methods follow this shape: forward to the current listener, or do nothing
        // when it is null.
        if (interactionListener != null) interactionListener.onAdLoaded(this);
    }

    public void notifyListenerThatAdFailedToLoad(@Nullable String reason) {
        if (interactionListener != null) interactionListener.onAdFailedToLoad(this, reason);
    }

    public void notifyListenerPauseForAd() {
        // The flag is set even when no listener is present, so a listener attached later still
        // gets the matching resume from the fallback.
        pausedForAd = true;
        if (interactionListener != null) interactionListener.onPauseForAd(this);
    }

    /**
     * Tells the listener the app may resume, once, and only after a pause was told.
     */
    public void fallbackNotifyListenerThatAdWasDismissed() {
        if (pausedForAd) {
            pausedForAd = false;
            if (interactionListener != null) interactionListener.onResumeAfterAd(this);
        }
    }

    public void notifyListenerThatAdIsShown() {
        if (interactionListener != null) interactionListener.onAdShown(this);
    }

    public void notifyListenerThatAdWasClicked() {
        if (interactionListener != null) interactionListener.onAdClicked(this);
    }

    public void notifyListenerViewableImpression() {
        if (interactionListener != null) interactionListener.onViewableImpression(this);
    }

    public void notifyListenerNetworkImpression(@NonNull AATKitNetworkImpression impression) {
        if (interactionListener != null) interactionListener.onNetworkImpression(this, impression);
    }

    public void notifyListenerThatUserEarnedIncentive(@Nullable AATKitReward reward) {
        if (interactionListener != null) interactionListener.onUserEarnedIncentive(this, reward);
    }

    public void notifyListenerThatAdExpired() {
        if (interactionListener != null) interactionListener.onAdExpired(this);
    }

    public void notifyListenerThatShowingEmpty() {
        if (interactionListener != null) interactionListener.onShowingEmpty(this);
    }

    public void addCreativeHistory(@NonNull PlacementHistoryInfo info) {
        if (interactionListener != null) interactionListener.onCreativeHistory(this, info);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the class name and config; for example, a DFPBanner prints as
        // DFPBanner{config=...}, using the config's own toString.
        return getClass().getSimpleName() + "{config=" + config + "}";
    }
}
