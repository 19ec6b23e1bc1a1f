package com.taltator.addapptr.examples;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.huawei.hms.ads.nativead.NativeView;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerPlacementLayout;
import com.taltator.addapptr.BannerPlacementSize;
import com.taltator.addapptr.FullscreenPlacement;
import com.taltator.addapptr.FullscreenPlacementListener;
import com.taltator.addapptr.ImpressionListener;
import com.taltator.addapptr.MultiSizeBannerPlacement;
import com.taltator.addapptr.MultiSizeBannerPlacementListener;
import com.taltator.addapptr.NativeAdPlacement;
import com.taltator.addapptr.NativePlacementListener;
import com.taltator.addapptr.Placement;
import com.taltator.addapptr.RewardedVideoPlacement;
import com.taltator.addapptr.RewardedVideoPlacementListener;
import com.taltator.addapptr.StickyBannerPlacement;
import com.taltator.addapptr.StickyBannerPlacementListener;
import com.taltator.addapptr.ad.NativeAdData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/**
 * Every network's every format: starts the SDK against rules that name one placement per
 * (network, format) entry in network-rules.json, then loads and shows each placement in turn with
 * the placement kind its entry needs (fullscreen, rewarded, sticky banner, multi-size banner for an
 * entry without a banner size, native) and prints one line per entry.
 */
final class NetworksDemo {
    /** How long one placement may take to load and show, in ms. */
    private static final long TIMEOUT = 10_000;

    private final Activity activity;
    private final Runnable done;
    private final JSONArray entries;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index = -1;
    private int shown;
    private String step;
    private boolean loaded;
    private boolean retried;
    private boolean reported;
    private boolean ended;

    private NetworksDemo(Activity activity, JSONArray entries, Runnable done) {
        this.activity = activity;
        this.entries = entries;
        this.done = done;
    }

    /** The rules file this example ships; the app knows its placement names from it. */
    static String rules() throws Exception {
        try (InputStream in = NetworksDemo.class.getResourceAsStream("network-rules.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void start(Activity activity, Runnable done) {
        JSONArray entries;
        try {
            entries = new JSONObject(rules()).getJSONObject("bundles").getJSONObject("android.com.taltator.addapptr").getJSONArray("ads");
        } catch (Exception e) {
            ExampleAppActivity.print("networks: no rules file, " + e);
            done.run();
            return;
        }
        NetworksDemo demo = new NetworksDemo(activity, entries, done);
        AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
        configuration.setUseDebugShake(false);
        configuration.setShouldCacheRules(false);
        configuration.setDelegate(new AATKit.Delegate() {
            @Override
            public void aatkitObtainedAdRules(boolean fromTheServer) {
                if (demo.index < 0) demo.next();
            }

            @Override
            public void aatkitUnknownBundleId() {
                ExampleAppActivity.print("networks: the rules server does not know this app");
                done.run();
            }
        });
        AATKit.init(configuration);
        AATKit.onActivityResume(activity);
    }

    /** Ends the current entry with its result and starts the next one. */
    private void finish(int entry, String result) {
        if (entry != index || ended) return;
        ended = true;
        handler.removeCallbacksAndMessages(null);
        JSONObject e = entries.optJSONObject(entry);
        ExampleAppActivity.print(String.format("%-20s %-10s %-10s %s", e.optString("network"), e.optString("type"), step, result));
        if (result.startsWith("loaded, shown")) shown++;
        handler.post(this::next);
    }

    private void next() {
        if (++index >= entries.length()) {
            ExampleAppActivity.print("networks: " + shown + " of " + entries.length() + " (network, format) pairs loaded and shown");
            done.run();
            return;
        }
        int entry = index;
        JSONObject e = entries.optJSONObject(entry);
        String name = e.optString("placement");
        step = "";
        loaded = retried = reported = ended = false;
        handler.postDelayed(() -> finish(entry, (loaded ? "loaded, no impression" : "no answer") + " in " + TIMEOUT / 1000 + " s"), TIMEOUT);
        ImpressionListener impressions = (placement, impression) -> reported = true;
        try {
            switch (e.optString("type")) {
                case "FULLSCREEN": fullscreen(entry, name, impressions); break;
                case "REWARDED": rewarded(entry, name, impressions); break;
                case "NATIVE": nativeAd(entry, name, e.optString("network"), impressions); break;
                default:
                    if (e.has("bannerSize")) sticky(entry, name, impressions);
                    else multiSize(entry, name, impressions);
            }
        } catch (RuntimeException ex) {
            finish(entry, "failed: " + ex);
        }
    }

    /** An app retries once after no ad: some networks answer the first load while starting up. */
    private void noAd(int entry, Supplier<Boolean> reload) {
        if (entry != index || ended) return;
        if (retried) {
            finish(entry, "no ad");
        } else {
            retried = true;
            handler.post(reload::get);
        }
    }

    /** Shown once the placement counts the impression; "reported" when its impression listener heard of it too. */
    private final class Counted implements AATKit.StatisticsListener {
        private final int entry;

        Counted(int entry) {
            this.entry = entry;
        }

        @Override
        public void countedImpression(Placement placement, AdNetwork network) {
            // A network may report the impression's price just after the SDK counts it.
            handler.postDelayed(() -> finish(entry, "loaded, shown" + (reported ? ", impression reported" : ", impression not reported")), 500);
        }

        @Override public void countedAdSpace(Placement placement) { }
        @Override public void countedMediationCycle(Placement placement) { }
        @Override public void countedRequest(Placement placement, AdNetwork network) { }
        @Override public void countedResponse(Placement placement, AdNetwork network) { }
        @Override public void countedVimpression(Placement placement, AdNetwork network) { }
        @Override public void countedNimpression(Placement placement, AdNetwork network) { }
        @Override public void countedDirectDealImpression(Placement placement, AdNetwork network) { }
        @Override public void countedClick(Placement placement, AdNetwork network) { }
    }

    private void fullscreen(int entry, String name, ImpressionListener impressions) {
        step = "fullscreen";
        FullscreenPlacement placement = AATKit.createFullscreenPlacement(name);
        placement.setImpressionListener(impressions);
        placement.setStatisticsListener(new Counted(entry));
        placement.setListener(new FullscreenPlacementListener() {
            @Override public void onHaveAd(Placement p) { loaded = true; if (!placement.show()) finish(entry, "loaded, show() refused"); }
            @Override public void onNoAd(Placement p) { noAd(entry, placement::reload); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
        });
        placement.reload();
    }

    private void rewarded(int entry, String name, ImpressionListener impressions) {
        step = "rewarded";
        RewardedVideoPlacement placement = AATKit.createRewardedVideoPlacement(name);
        placement.setImpressionListener(impressions);
        placement.setStatisticsListener(new Counted(entry));
        placement.setListener(new RewardedVideoPlacementListener() {
            @Override public void onHaveAd(Placement p) { loaded = true; if (!placement.show()) finish(entry, "loaded, show() refused"); }
            @Override public void onNoAd(Placement p) { noAd(entry, placement::reload); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
            @Override public void onUserEarnedIncentive(Placement p, com.taltator.addapptr.AATKitReward reward) { }
        });
        placement.reload();
    }

    private void sticky(int entry, String name, ImpressionListener impressions) {
        step = "sticky";
        StickyBannerPlacement placement = AATKit.createStickyBannerPlacement(name, BannerPlacementSize.Banner320x53);
        placement.setImpressionListener(impressions);
        placement.setStatisticsListener(new Counted(entry));
        View view = placement.getPlacementView();
        activity.addContentView(view, view.getLayoutParams());
        placement.setListener(new StickyBannerPlacementListener() {
            @Override public void onHaveAd(Placement p) { loaded = true; }
            @Override public void onNoAd(Placement p) { noAd(entry, placement::reload); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
        });
        placement.reload();
    }

    private void multiSize(int entry, String name, ImpressionListener impressions) {
        step = "multi-size";
        MultiSizeBannerPlacement placement = AATKit.createMultiSizeBannerPlacement(name);
        placement.setImpressionListener(impressions);
        placement.setStatisticsListener(new Counted(entry));
        placement.setListener(new MultiSizeBannerPlacementListener() {
            @Override
            public void onHaveAdWithBannerView(Placement p, BannerPlacementLayout layout) {
                loaded = true;
                activity.addContentView(layout, layout.getLayoutParams());
            }

            @Override public void onNoAd(Placement p) { noAd(entry, placement::reload); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
        });
        placement.reload();
    }

    /** A native ad is shown by attaching it to the layout class its network renders into. */
    private void nativeAd(int entry, String name, String network, ImpressionListener impressions) {
        step = "native";
        NativeAdPlacement placement = AATKit.createNativeAdPlacement(name, true);
        placement.setImpressionListener(impressions);
        placement.setStatisticsListener(new Counted(entry));
        placement.setListener(new NativePlacementListener() {
            @Override
            public void onHaveAd(Placement p) {
                NativeAdData ad = placement.getNativeAd();
                ViewGroup layout = network.startsWith("ADMOB") || network.startsWith("DFP") ? new NativeAdView(activity)
                        : network.equals("APPLOVINMAX") ? new MaxNativeAdView(activity)
                        : network.equals("HUAWEI") ? new NativeView(activity) : new FrameLayout(activity);
                activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                placement.countAdSpace();
                loaded = true;
                ad.attachToLayout(layout, null, null, null);
                step = "native \"" + ad.getTitle() + "\"";
            }

            @Override public void onNoAd(Placement p) { noAd(entry, placement::reload); }
            @Override public void onPauseForAd(Placement p) { }
            @Override public void onResumeAfterAd(Placement p) { }
        });
        placement.reload();
    }
}
