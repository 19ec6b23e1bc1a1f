/*
 * Drives the mediation adapter the way Google's mobile ads SDK would. Each format is loaded with a
 * configuration whose server parameter sits in a Bundle, and the load callback hands the loaded ad
 * on or falls through to the next format. The chain runs banner, interstitial, rewarded, native,
 * then done, whether each load succeeds or fails. Ad event callbacks are dynamic proxies that
 * print every call and advance the chain on the event named for that format.
 */
package com.taltator.addapptr.examples;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.*;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.taltator.addapptr.aatkitgooglemediationadapter.AATKitAdmobAdapter;
import com.taltator.addapptr.aatkitgooglemediationadapter.AddapptrEventBanner;
import com.taltator.addapptr.aatkitgooglemediationadapter.AddapptrEventInterstitial;
import com.taltator.addapptr.aatkitgooglemediationadapter.AddapptrEventNativeAd;
import com.taltator.addapptr.aatkitgooglemediationadapter.AddapptrEventRewarded;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Google's side of the mediation adapter: initialises it, then loads each format with a server
 * parameter as Google's mobile ads SDK would, showing or tracking each ad and printing every
 * callback the adapter makes.
 */
public final class GoogleMediationDemo {
    /**
     * JSON server parameter used for the banner, rewarded and native loads; the interstitial
     * passes a plain string instead.
     */
    private static final String PARAMETER = "{\"shouldCacheRules\":false,\"useDebugShake\":false}";

    private GoogleMediationDemo() {
    }

    static void print(String line) {
        System.out.println("[google] " + line);
    }

    /** A callback of the given type that prints each call and runs next after the one named last. */
    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type, String last, Runnable next) {
        // One handler answers every interface method and returns null, which suits callbacks whose
        // methods return void.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only the first argument is inspected; a RewardItem of amount 10 and type coins would
            // add "(10 coins)" after the method name.
            Object arg = args == null ? null : args[0];
            print("  " + type.getSimpleName() + "." + method.getName()
                    + (arg instanceof RewardItem ? "(" + ((RewardItem) arg).getAmount() + " " + ((RewardItem) arg).getType() + ")" : ""));
            // With last null, equals is never true, so a null next is never run.
            if (method.getName().equals(last)) next.run();
            return null;
        });
    }

    /** Google's load callback: prints the outcome, hands a loaded ad on, or goes on to next on failure. */
    private static <A, C> MediationAdLoadCallback<A, C> load(C adCallback, Consumer<A> onLoaded, Runnable next) {
        return new MediationAdLoadCallback<A, C>() {
            // onLoaded runs before the printing event callback is returned to the adapter, which
            // reports the ad's later events through it.
            @Override public C onSuccess(A ad) {
                print("  onSuccess");
                onLoaded.accept(ad);
                return adCallback;
            }

            @Override public void onFailure(AdError adError) {
                print("  onFailure: " + adError.getMessage());
                next.run();
            }
        };
    }

    /**
     * Wraps a value as the server parameter Bundle that the mediation configurations take.
     */
    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    public static void start(Activity activity, Runnable done) {
        // The adapter is resumed with the activity before anything is initialised or loaded.
        AATKitAdmobAdapter.INSTANCE.resume(activity);
        AddapptrEventBanner banner = new AddapptrEventBanner();
        // Initialisation gets an empty configuration list and a callback that only prints, with no
        // follow-up step.
        banner.initialize(activity, printing(InitializationCompleteCallback.class, null, null), Collections.emptyList());
        print("adapter " + banner.getVersionInfo() + " on SDK " + banner.getSDKVersionInfo());
        print("banner, medium rectangle, parameter " + PARAMETER);
        // On success the type of the banner's view is printed before moving on; a failure moves on
        // directly.
        banner.loadBannerAd(new MediationBannerAdConfiguration(activity, parameter(PARAMETER), AdSize.MEDIUM_RECTANGLE),
                load(printing(MediationBannerAdCallback.class, null, null), ad -> {
                    print("  view " + ad.getView().getClass().getSimpleName());
                    interstitial(activity, done);
                }, () -> interstitial(activity, done)));
    }

    private static void interstitial(Activity activity, Runnable done) {
        print("interstitial, parameter Interstitial");
        Runnable next = () -> rewarded(activity, done);
        AddapptrEventInterstitial interstitial = new AddapptrEventInterstitial();
        // Moves on only when the event callback reports onAdClosed after showAd, or at once when
        // loading fails.
        interstitial.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameter("Interstitial")),
                load(printing(MediationInterstitialAdCallback.class, "onAdClosed", next), ad -> ad.showAd(activity), next));
    }

    private static void rewarded(Activity activity, Runnable done) {
        print("rewarded, parameter " + PARAMETER);
        Runnable next = () -> nativeAd(activity, done);
        // Same pattern as the interstitial; reward items passed to the event callback print with
        // their amount and type.
        new AddapptrEventRewarded().loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameter(PARAMETER)),
                load(printing(MediationRewardedAdCallback.class, "onAdClosed", next), ad -> ad.showAd(activity), next));
    }

    private static void nativeAd(Activity activity, Runnable done) {
        print("native, parameter " + PARAMETER);
        // The chain ends when the event callback reports onAdLeftApplication, or at once when
        // loading fails.
        new AddapptrEventNativeAd().loadNativeAdMapper(new MediationNativeAdConfiguration(activity, parameter(PARAMETER)),
                load(printing(MediationNativeAdCallback.class, "onAdLeftApplication", done), mapper -> {
                    print("  headline '" + mapper.getHeadline() + "', body '" + mapper.getBody() + "', call to action '" + mapper.getCallToAction()
                            + "', rating " + mapper.getStarRating() + ", advertiser '" + mapper.getAdvertiser() + "'");
                    // Needs an icon and at least one image; get(0) throws on an empty image list.
                    print("  icon " + mapper.getIcon().getUri() + " (" + mapper.getIcon().getDrawable() + "), image " + mapper.getImages().get(0).getUri());
                    // Google's SDK tracks the views once the ad is shown, after onSuccess has returned.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        NativeAdView view = new NativeAdView(activity);
                        // Both asset view maps are empty, so the ad view is tracked without any
                        // asset views before it is clicked.
                        mapper.trackViews(view, Map.of(), Map.of());
                        print("  tracked, clicking the ad view");
                        view.performClick();
                    });
                }, done));
    }
}
