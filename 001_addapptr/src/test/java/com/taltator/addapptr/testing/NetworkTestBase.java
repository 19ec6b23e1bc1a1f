/*
 * Sets up network tests by serving one rules entry and then loading and showing a placement as an
 * app would. serve wraps the entry in a rules document, replaces the rules server, points
 * aatkit.rulesUrl at it and initialises the SDK. loadAndShow builds the placement for the type and
 * attaches recording proxies that write into events and lastArgs. It retries one no-ad, then shows
 * and waits for an impression or an attached native ad. Call serve before loadAndShow; the native
 * path also reads the network saved by the string-form serve.
 */
package com.taltator.addapptr.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.hms.ads.nativead.NativeView;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.BannerPlacementSize;
import com.taltator.addapptr.FullscreenPlacement;
import com.taltator.addapptr.FullscreenPlacementListener;
import com.taltator.addapptr.ImpressionListener;
import com.taltator.addapptr.NativeAdPlacement;
import com.taltator.addapptr.NativePlacementListener;
import com.taltator.addapptr.RewardedVideoPlacement;
import com.taltator.addapptr.RewardedVideoPlacementListener;
import com.taltator.addapptr.StickyBannerPlacement;
import com.taltator.addapptr.StickyBannerPlacementListener;
import com.taltator.addapptr.ad.NativeAdData;
import com.taltator.addapptr.stubs.RulesServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** Serves one rules entry for placement "P", then loads and shows it as an app does. */
public abstract class NetworkTestBase extends SdkTestBase {
    /**
     * Keyed by callback method name; a repeated call overwrites the earlier arguments, so only the
     * latest survive.
     */
    protected final Map<String, Object[]> lastArgs = new HashMap<>();
    /**
     * Set only by the string-form serve; the JSONObject serve leaves it as it was. A NATIVE
     * loadAndShow therefore needs the string form first, or network.equals throws on null.
     */
    private String network;

    /** Serves {network, type, adId, extraInfo} as the only rules entry and inits the SDK. */
    protected void serve(String network, String type, String adId, String extraInfo) throws Exception {
        // Defaults to the Banner320x53 entry size and the inherited configuration.
        serve(network, type, adId, extraInfo, "Banner320x53", configuration());
    }

    /** The same with the entry's banner size, initialising the SDK with the app's configuration. */
    protected void serve(String network, String type, String adId, String extraInfo, String bannerSize,
                         AATKitConfiguration configuration) throws Exception {
        this.network = network;
        // org.json's put with a null value removes the key, so a null extraInfo leaves the entry
        // without that field rather than with a null.
        serve(new JSONObject().put("placement", "P").put("type", type).put("network", network)
                .put("adId", adId).put("bannerSize", bannerSize).put("extraInfo", extraInfo), configuration);
    }

    /** Serves the entry as the only rules entry and inits the SDK with the configuration. */
    protected void serve(JSONObject entry, AATKitConfiguration configuration) throws Exception {
        // The old server is stopped before its field is replaced, so a server from an earlier
        // serve is not left running.
        rulesServer.stop();
        // The document maps the bundle id to an ads array holding just this entry.
        rulesServer = new RulesServer(new JSONObject().put("bundles", new JSONObject().put("android.com.taltator.addapptr",
                new JSONObject().put("ads", new JSONArray().put(entry)))).toString());
        // The property must name the new server's URL before init, since init fetches the rules.
        System.setProperty("aatkit.rulesUrl", rulesServer.getUrl());
        initAndWaitForRules(configuration);
    }

    /** A listener that records each call's method name and arguments. */
    protected <T> T recorder(Class<T> type) {
        // The handler returns null, which fits methods returning void or an object; a method with
        // a primitive return type would throw. Its argument array is null for calls with no
        // parameters.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            lastArgs.put(m.getName(), a);
            events.add(m.getName());
            return null;
        }));
    }

    /** Loads placement "P" of the type (again once after a first onNoAd, as an app retries) and shows it. */
    protected void loadAndShow(String type) {
        // Banner, rewarded and fullscreen placements share this listener; native ones set none, so
        // their show ends on "attached".
        ImpressionListener impressions = recorder(ImpressionListener.class);
        Runnable reload;
        Runnable show;
        if (type.equals("BANNER")) {
            // The placement is always created at Banner320x53, whatever bannerSize the entry
            // served.
            StickyBannerPlacement p = AATKit.createStickyBannerPlacement("P", BannerPlacementSize.Banner320x53);
            p.setListener(recorder(StickyBannerPlacementListener.class));
            p.setImpressionListener(impressions);
            reload = p::reload;
            show = () -> content().addView(p.getPlacementView());
        } else if (type.equals("NATIVE")) {
            NativeAdPlacement p = AATKit.createNativeAdPlacement("P", true);
            p.setListener(recorder(NativePlacementListener.class));
            reload = p::reload;
            show = () -> {
                NativeAdData ad = p.getNativeAd();
                assertNotNull(ad.getTitle());
                // HUAWEI native ads attach to an HMS NativeView; every other network gets a plain
                // FrameLayout.
                ViewGroup layout = network.equals("HUAWEI") ? new NativeView(activity) : new FrameLayout(activity);
                content().addView(layout);
                // The three nulls pass no views for the extra arguments.
                ad.attachToLayout(layout, null, null, null);
                events.add("attached");
            };
        } else if (type.equals("REWARDED")) {
            RewardedVideoPlacement p = AATKit.createRewardedVideoPlacement("P");
            p.setListener(recorder(RewardedVideoPlacementListener.class));
            p.setImpressionListener(impressions);
            reload = p::reload;
            show = p::show;
        } else {
            FullscreenPlacement p = AATKit.createFullscreenPlacement("P");
            p.setListener(recorder(FullscreenPlacementListener.class));
            p.setImpressionListener(impressions);
            reload = p::reload;
            show = p::show;
        }
        // At most two reloads, stopping as soon as onHaveAd appears. Removing onNoAd keeps the
        // second wait from ending on the first attempt's answer. Trace: attempt 0 gets onNoAd,
        // attempt 1 reloads, and a second onNoAd ends the loop at attempt 2.
        for (int attempt = 0; attempt < 2 && !events.contains("onHaveAd"); attempt++) {
            events.remove("onNoAd");
            // Idling the main looper first delivers callbacks posted by the previous attempt
            // before reloading.
            shadowOf(Looper.getMainLooper()).idle();
            reload.run();
            waitFor(() -> events.contains("onHaveAd") || events.contains("onNoAd"));
        }
        // With no ad after both attempts this returns without showing, leaving the calling test's
        // own assertions to decide.
        if (!events.contains("onHaveAd")) return;
        show.run();
        // didCountImpression ends the wait for banner, rewarded and fullscreen placements;
        // "attached" ends it for native ones.
        waitFor(() -> events.contains("didCountImpression") || events.contains("attached"));
    }

    protected FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }
}
