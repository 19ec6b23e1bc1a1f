// Stand-in for the ironSource SDK's IronSource: only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The demand-only API: ads are loaded and shown by instance id, and every answer goes to the one
 * listener set for the format, posted on the main looper. A null or empty instance id, or a load
 * before initISDemandOnly, fails; otherwise the ad loads and stays ready until it is shown. Showing
 * reports opened, (rewarded,) closed.
 */
public final class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String appKey;
    private static String userId;
    private static IronSourceSegment segment;
    private static Boolean consent;
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewardedVideos = new HashSet<>();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    private IronSource() {}

    /** Initialises the SDK in demand-only mode; an empty app key leaves it uninitialised. */
    public static synchronized void initISDemandOnly(Context context, String appKey) {
        if (appKey != null && !appKey.isEmpty()) {
            IronSource.appKey = appKey;
        }
    }

    private static synchronized boolean isInitialized() {
        return appKey != null;
    }

    /**
     * Values given to setMetaData, setConsent, setUserId and setSegment are only stored; no load
     * or show in this stub reads them, while ironSource applies them to its ad requests.
     */
    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static synchronized void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static synchronized void setUserId(String userId) {
        IronSource.userId = userId;
    }

    public static synchronized void setSegment(IronSourceSegment segment) {
        IronSource.segment = segment;
    }

    /**
     * onResume and onPause do nothing in this stub, unlike ironSource, which must be told of each
     * activity's resume and pause.
     */
    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    private static IronSourceError checkLoad(String instanceId) {
        if (!isInitialized()) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INVALID_INSTANCE, "ironSource is not initialized");
        }
        if (instanceId == null || instanceId.isEmpty()) {
            return new IronSourceError(IronSourceError.ERROR_CODE_INVALID_INSTANCE, "Invalid instance id: " + instanceId);
        }
        return null;
    }

    // region Interstitial

    public static synchronized void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        final IronSourceError error = checkLoad(instanceId);
        if (error == null) {
            synchronized (IronSource.class) {
                readyInterstitials.add(instanceId);
            }
        }
        MAIN.post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onInterstitialAdLoadFailed(instanceId, error);
            } else {
                l.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return instanceId != null && readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready;
        synchronized (IronSource.class) {
            ready = instanceId != null && readyInterstitials.remove(instanceId);
        }
        MAIN.post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l == null) {
                return;
            }
            if (!ready) {
                l.onInterstitialAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show for instance id: " + instanceId));
                return;
            }
            // Opened and closed are reported back to back with nothing on screen, unlike
            // ironSource, where closed waits for the user to dismiss the ad.
            l.onInterstitialAdOpened(instanceId);
            l.onInterstitialAdClosed(instanceId);
        });
    }

    // endregion

    // region Rewarded video

    public static synchronized void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        final IronSourceError error = checkLoad(instanceId);
        if (error == null) {
            synchronized (IronSource.class) {
                readyRewardedVideos.add(instanceId);
            }
        }
        MAIN.post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onRewardedVideoAdLoadFailed(instanceId, error);
            } else {
                l.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return instanceId != null && readyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean ready;
        synchronized (IronSource.class) {
            ready = instanceId != null && readyRewardedVideos.remove(instanceId);
        }
        MAIN.post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
            if (l == null) {
                return;
            }
            if (!ready) {
                l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show for instance id: " + instanceId));
                return;
            }
            // Rewarded fires at once between opened and closed with no video played; in ironSource
            // it follows the completed view.
            l.onRewardedVideoAdOpened(instanceId);
            l.onRewardedVideoAdRewarded(instanceId);
            l.onRewardedVideoAdClosed(instanceId);
        });
    }

    // endregion

    // region Banner

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    /**
     * Loads a banner into layout and answers through the layout's listener: loaded then shown, or
     * failed for a missing layout, an uninitialised SDK or a null or empty instance id.
     */
    public static void loadISDemandOnlyBanner(Activity activity, final ISDemandOnlyBannerLayout layout, final String instanceId) {
        final IronSourceError error = layout == null
                ? new IronSourceError(IronSourceError.ERROR_CODE_INVALID_INSTANCE, "Banner layout is null")
                : checkLoad(instanceId);
        if (error == null) {
            synchronized (IronSource.class) {
                banners.put(instanceId, layout);
            }
        }
        MAIN.post(() -> {
            ISDemandOnlyBannerListener l = layout == null ? null : layout.getBannerDemandOnlyListener();
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onBannerAdLoadFailed(instanceId, error);
                return;
            }
            synchronized (IronSource.class) {
                if (banners.get(instanceId) != layout) {
                    return; // destroyed meanwhile
                }
            }
            // Loaded and shown follow each other at once and the layout gains no child view,
            // whereas ironSource fills it with the banner.
            l.onBannerAdLoaded(instanceId);
            l.onBannerAdShown(instanceId);
        });
    }

    public static synchronized void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout = banners.remove(instanceId);
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    // endregion
}
