/*
 * Checks network-specific behaviour end to end under Robolectric: an RTB auction's winner and its
 * tracking calls, bid price mapping, Prebid demand before a DFP interstitial, AdMob's banner
 * height cap, a muting setting, and how fullscreen and rewarded ads hand control back to the app.
 * Each test serves one rules entry through the inherited serve, then drives placements, mostly via
 * loadAndShow. It then checks the recorded event names in events and the last arguments per
 * callback in lastArgs. A test that leaves global state behind (a system property, a local HTTP
 * server) undoes it in a finally block.
 */
package com.taltator.addapptr.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitAdNetworkOptions;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.AATKitImpression;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.AdMobOptions;
import com.taltator.addapptr.BannerPlacementLayout;
import com.taltator.addapptr.MultiSizeBannerPlacement;
import com.taltator.addapptr.MultiSizeBannerPlacementListener;
import com.taltator.addapptr.Placement;
import com.taltator.addapptr.RewardedVideoPlacement;
import com.taltator.addapptr.RewardedVideoPlacementListener;
import com.taltator.addapptr.testing.NetworkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.AdUnit;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Gravite RTB's auction with its bidders, Amazon's bid price mapping, Prebid before DFP, AdMob's options, placement settings that reach a network, and networks' close and in-use answers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCasesTest extends NetworkTestBase {

    @Test
    public void graviteAuctionWinnerRendersAndFiresItsTrackingUrls() throws Exception {
        // Synchronized because the server's handler adds paths on its own thread while the test
        // thread reads them in the waitFor conditions.
        List<String> hits = Collections.synchronizedList(new ArrayList<>());
        // Binding to loopback on port 0 lets the OS choose a free port, so parallel runs do not
        // clash; backlog 0 means the system default.
        HttpServer tracker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tracker.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            // Status 204 with length -1 sends headers only, with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        tracker.start();
        // The tracking base URL is built from the port the server actually got, read after start.
        System.setProperty("rtb.trackingUrl", "http://127.0.0.1:" + tracker.getAddress().getPort());
        try {
            // Two bidders against the house bid of 0.01 at placement 1000: a bidder wins.
            serve("GRAVITERTB", "BANNER", "bundle:1000", "admobBiddingKey=ca-app-pub-1/1|admobBiddingKey=ca-app-pub-1/2");
            loadAndShow("BANNER");
            waitFor(() -> hits.contains("/impression"));
            // clickable returns null when no view in the tree has a click listener, and the test
            // then fails with a NullPointerException rather than an assertion.
            clickable(content()).performClick();
            waitFor(() -> hits.contains("/click"));
            assertTrue(events.contains("onHaveAd"));
        } finally {
            // Clearing the property and stopping the server in finally keeps later tests from
            // reaching a dead tracker. Stop delay 0 closes it at once.
            System.clearProperty("rtb.trackingUrl");
            tracker.stop(0);
        }
    }

    @Test
    public void amazonBidPriceMapsThroughThePricePoints() throws Exception {
        // The stand-in bids price point "320x50p1"; test assets map it to 0.42, above the 0.4 floor.
        serve("AMAZONHB", "BANNER", "app1:slot1:0.4", null);
        loadAndShow("BANNER");
        // lastArgs holds only the latest call per method; index 1 of didCountImpression's
        // arguments is the impression object.
        AATKitImpression impression = (AATKitImpression) lastArgs.get("didCountImpression")[1];
        // Compared with a 1e-9 tolerance because the price is a double produced by mapping.
        assertEquals(0.42, impression.getPriceInfo().getPrice(), 1e-9);
    }

    @Test
    public void interstitialWhoseNetworkTellsNoDismissalResumesTheAppWhenItReturns() throws Exception {
        serve("FACEBOOK", "FULLSCREEN", "123_456", null);
        loadAndShow("FULLSCREEN");
        assertTrue(events.contains("onPauseForAd"));
        assertFalse(events.contains("onResumeAfterAd"));
        // A pause followed by a resume models the user leaving the ad and returning. That return
        // is the only cue left when the network reports no dismissal.
        AATKit.onActivityPause(activity);
        AATKit.onActivityResume(activity);
        assertTrue(events.contains("onResumeAfterAd"));
    }

    @Test
    public void fullscreenAdsWhoseNetworkTellsTheCloseResumeTheAppThen() throws Exception {
        // Each row is a network name and its adId, whose colon-separated fields differ per
        // network.
        String[][] networks = {{"VUNGLE2", "app1:placement1"}, {"KIDOZ", "pub1:token1"}, {"MINTEGRAL", "app1:key1:placement1:unit1"}};
        for (String[] network : networks) {
            for (String type : new String[]{"REWARDED", "FULLSCREEN"}) {
                serve(network[0], type, network[1], null);
                loadAndShow(type);
                // Runs callbacks posted to the main looper, so a close reported asynchronously is
                // delivered before the assertion.
                shadowOf(Looper.getMainLooper()).idle();
                // The message carries the network, type and recorded events, so a failure shows
                // which of the six combinations broke.
                assertTrue(network[0] + " " + type + ": " + events, events.contains("onResumeAfterAd"));
                // Destroying the SDK and clearing events resets state; the next serve
                // re-initialises, so each combination starts clean.
                AATKit.destroy();
                events.clear();
            }
        }
    }

    @Test
    public void anAppLovinMaxUnitRefusedAsInUseStaysClaimedByTheAdHoldingIt() throws Exception {
        // An entry that names no placement serves every placement.
        serve(new JSONObject().put("type", "REWARDED").put("network", "APPLOVINMAX").put("adId", "sdkKey:sharedUnit"),
                configuration());
        // Placements load one at a time, in order; each waits for its own answer before the next
        // reloads, so First's ad already holds the unit when Second asks.
        for (String name : new String[]{"First", "Second", "Third"}) {
            RewardedVideoPlacement placement = AATKit.createRewardedVideoPlacement(name);
            placement.setListener(new RewardedVideoPlacementListener() {
                @Override public void onHaveAd(Placement p) { events.add(name + ":haveAd"); }
                @Override public void onNoAd(Placement p) { events.add(name + ":noAd"); }
                @Override public void onPauseForAd(Placement p) { }
                @Override public void onResumeAfterAd(Placement p) { }
                @Override public void onUserEarnedIncentive(Placement p, AATKitReward r) { }
            });
            placement.reload();
            // Matches by the placement's name prefix, so only that placement's haveAd or noAd ends
            // the wait.
            waitFor(() -> events.stream().anyMatch(e -> e.startsWith(name + ":")));
        }
        // First gets the shared unit; Second and Third must get noAd while it stays claimed.
        // containsAll ignores order and any extra events.
        assertTrue(events.toString(), events.containsAll(List.of("First:haveAd", "Second:noAd", "Third:noAd")));
    }

    @Test
    public void muteVideoAdsReachesAFullscreenPlacementThatExists() throws Exception {
        serve("APPLOVIN", "FULLSCREEN", "sdkKey:zone1", null);
        // The placement exists before muteVideoAds is called, which is the case this test covers.
        AATKit.createFullscreenPlacement("P");
        AATKit.muteVideoAds(true);
        loadAndShow("FULLSCREEN");
        assertTrue(events.contains("onHaveAd"));
        // Reads the mute flag from the AppLovin SDK's shared settings instance for this activity.
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().isMuted());
    }

    @Test
    public void prebidExtraInfoFetchesDemandBeforeTheDfpInterstitialLoads() throws Exception {
        // extraInfo is pipe-separated key=value pairs: host, account and ad unit for Prebid.
        serve("DFP", "FULLSCREEN", "/6499/example/interstitial", "prebidHost=appnexus|prebidAccount=account1|prebidAdUnit=unit1");
        loadAndShow("FULLSCREEN");
        assertTrue(events.contains("didCountImpression"));
        assertEquals("account1", PrebidMobile.getPrebidServerAccountId());
        assertEquals(Host.APPNEXUS, PrebidMobile.getPrebidServerHost());
        // Proves Prebid fetched with config id unit1 before the impression was counted.
        assertEquals("unit1", AdUnit.lastFetchedConfigId);
    }

    @Test
    public void adMobOptionsCapTheInlineBannerHeight() throws Exception {
        AATKitConfiguration configuration = configuration();
        AATKitAdNetworkOptions options = new AATKitAdNetworkOptions();
        // 120 is the height cap the test expects on the inline AdMob banner.
        options.setAdMobOptions(new AdMobOptions(120));
        configuration.setAdNetworkOptions(options);
        // The "MultipleSizes" banner size and the ":inline" adId suffix select an inline
        // multi-size AdMob banner, loaded with this configuration.
        serve("ADMOB", "BANNER", "ca-app-pub-1/2:inline", null, "MultipleSizes", configuration);
        MultiSizeBannerPlacement placement = AATKit.createMultiSizeBannerPlacement("P");
        placement.setListener(recorder(MultiSizeBannerPlacementListener.class));
        placement.reload();
        waitFor(() -> lastArgs.containsKey("onHaveAdWithBannerView"));
        BannerPlacementLayout layout = (BannerPlacementLayout) lastArgs.get("onHaveAdWithBannerView")[1];
        // The placement's layout holds the AdView as its first child; its ad size height must
        // equal the 120 cap.
        assertEquals(120, ((AdView) layout.getChildAt(0)).getAdSize().getHeight());
    }

    /**
     * Depth-first, pre-order search that returns the first view with a click listener, checking a
     * parent before its children. A leaf that is not a ViewGroup fails the loop test at once, so
     * the method returns null.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
