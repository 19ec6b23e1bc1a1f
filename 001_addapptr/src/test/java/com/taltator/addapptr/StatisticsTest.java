/*
 * Checks the statistics a fullscreen placement reports, in order, and the price, network and key
 * its impression carries. It also checks that key-value, content-URL and user targeting reach the
 * network requests, that a disabled network gets no request, and that a frequency cap from the
 * rules stops reloads. A final test checks that creative history records a shown banner. Targeting
 * and network switches are global SDK state, so each test that changes them restores them in a
 * finally block.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.taltator.addapptr.internal.module.PlacementHistoryInfo;
import com.taltator.addapptr.testing.NetworkTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** What placements count and report, and how targeting and the runtime settings reach the loads. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends NetworkTestBase {

    /**
     * The static price would otherwise leak into the next test's impressions.
     */
    @After
    public void resetStandIn() {
        InterstitialAd.paidValueMicros = null;
    }

    /**
     * Initialises the SDK and then clears events, so the rules events from init do not appear in
     * the exact sequence the first test asserts.
     */
    private FullscreenPlacement placement(String name) {
        initAndWaitForRules(configuration());
        events.clear();
        FullscreenPlacement placement = AATKit.createFullscreenPlacement(name);
        placement.setStatisticsListener(recorder(AATKit.StatisticsListener.class));
        placement.setListener(new FullscreenPlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            // Pause is deliberately not recorded, so the expected sequence below has no pause
            // entry.
            @Override public void onPauseForAd(Placement p) {}
            @Override public void onResumeAfterAd(Placement p) { events.add("resume"); }
        });
        return placement;
    }

    private void loadAndShow(FullscreenPlacement placement) {
        assertTrue(placement.reload());
        waitFor(() -> events.contains("haveAd"));
        assertTrue(placement.show());
        waitFor(() -> events.contains("resume"));
    }

    @Test
    public void countsTheEventsOfOneLoadedAndShownAd() {
        loadAndShow(placement("Interstitial"));
        // The exact order is the mediation cycle, the request, the response, the haveAd callback,
        // the ad space counted at show, the impression, the network impression, and finally the
        // resume.
        assertEquals(Arrays.asList("countedMediationCycle", "countedRequest", "countedResponse", "haveAd", "countedAdSpace",
                "countedImpression", "countedNimpression", "resume"), events);
        // lastArgs keeps the last arguments of each recorded callback. Index 1 of
        // countedNimpression is the network that served the ad.
        assertEquals(AdNetwork.ADMOB, lastArgs.get("countedNimpression")[1]);
    }

    @Test
    public void impressionCarriesTheNetworksPrice() {
        InterstitialAd.paidValueMicros = 1_500_000L;
        FullscreenPlacement placement = placement("Interstitial");
        AATKitImpression[] seen = new AATKitImpression[1];
        placement.setImpressionListener((p, impression) -> seen[0] = impression);
        loadAndShow(placement);
        assertEquals(AdNetwork.ADMOB, seen[0].getAdNetwork());
        assertEquals("ca-app-pub-3940256099942544/1033173712", seen[0].getNetworkKey());
        // 1,500,000 micros divided by 1000.0 gives a price of 1500.0, compared within 1e-9.
        assertEquals(InterstitialAd.paidValueMicros / 1000.0, seen[0].getPriceInfo().getPrice(), 1e-9);
        assertEquals(PriceInfo.Currency.USD, seen[0].getPriceInfo().getCurrency());
        assertEquals(PriceInfo.PrecisionType.EXACT, seen[0].getPriceInfo().getPrecisionType());
    }

    @Test
    public void keyValueTargetingReachesTheNetworksRequest() {
        // Set before init and cleared in finally, because the targeting is global and would
        // otherwise reach every later load.
        AATKit.setTargetingInfo(Collections.singletonMap("topic", List.of("cars", "bikes")));
        try {
            initAndWaitForRules(configuration());
            NativeAdPlacement placement = AATKit.createNativeAdPlacement("Native", true);
            assertTrue(placement.reload());
            waitFor(placement::hasAd);
            // the stand-in writes the request's keywords into the ad's body
            assertTrue(placement.getNativeAd().getDescription().endsWith(" about cars, bikes"));
        } finally {
            AATKit.setTargetingInfo(null);
        }
    }

    @Test
    public void contentUrlAndUserTargetingReachTheDfpRequest() throws Exception {
        AATKit.setContentTargetingUrl("https://example.com/cars");
        AATKit.setUserTargeting(new AATKitUserTargeting("user-1", null, null, List.of("cars", "bikes")));
        try {
            // Serves the DFP banner with its ad unit path as the key and no extra info, so the
            // only targeting on the request is what this test set.
            serve("DFP", "BANNER", "/6499/example/banner", null);
            loadAndShow("BANNER");
            // Two levels under the content view is the network's BaseAdView, whose stored request
            // exposes the targeting that was actually sent.
            BaseAdView adView = (BaseAdView) ((ViewGroup) content().getChildAt(0)).getChildAt(0);
            AdManagerAdRequest request = (AdManagerAdRequest) adView.getAdRequest();
            assertEquals("https://example.com/cars", request.getContentUrl());
            // Keywords come back as a set, so only membership is checked, not the list order.
            assertEquals(Set.of("cars", "bikes"), request.getKeywords());
            assertEquals("user-1", request.getPublisherProvidedId());
        } finally {
            AATKit.setContentTargetingUrl(null);
            AATKit.setUserTargeting(null);
        }
    }

    @Test
    public void disabledNetworkIsSkipped() {
        // Disabled before the placement loads. The placement then ends in noAd without any
        // countedRequest, which shows no request reached the network.
        AATKit.setNetworkEnabled(AdNetwork.ADMOB, false);
        try {
            FullscreenPlacement placement = placement("Interstitial");
            placement.reload();
            waitFor(() -> events.contains("noAd"));
            assertFalse(events.contains("countedRequest"));
        } finally {
            AATKit.setNetworkEnabled(AdNetwork.ADMOB, true);
        }
    }

    @Test
    public void frequencyCapFromTheRulesStopsLoads() {
        // The rules give the "Capped" placement a cap that a single shown ad reaches. After that,
        // reload refuses and returns false.
        FullscreenPlacement placement = placement("Capped");
        assertFalse(placement.isFrequencyCapReached());
        loadAndShow(placement);
        assertTrue(placement.isFrequencyCapReached());
        assertFalse(placement.reload());
    }

    @Test
    public void creativeHistoryRecordsTheShownAds() {
        initAndWaitForRules(configuration());
        StickyBannerPlacement placement = AATKit.createStickyBannerPlacement("Sticky", BannerPlacementSize.Banner320x53);
        // The history may hold up to 2 entries, but only one ad is shown, so exactly one entry is
        // expected.
        placement.enableCreativeHistory(2);
        placement.setListener(new StickyBannerPlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) {}
            @Override public void onResumeAfterAd(Placement p) {}
        });
        activity.setContentView(placement.getPlacementView());
        assertTrue(placement.reload());
        waitFor(() -> events.contains("haveAd"));
        // Advances main-looper time by two seconds before reading the history, so delayed work
        // scheduled after the banner appears can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PlacementHistoryInfo[] history = placement.getCreativeHistory();
        assertEquals(1, history.length);
        assertEquals("ADMOB", history[0].getNetworkName());
        assertEquals("ca-app-pub-3940256099942544/banner", history[0].getNetworkKey());
    }
}
