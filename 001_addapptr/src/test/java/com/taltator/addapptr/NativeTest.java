/*
 * Checks that a native placement, once the rules have been fetched, loads an ad and hands it out
 * exactly once. It also checks that the ad exposes the network's title, body, call to action,
 * advertiser and image URLs, and counts an impression only on its first attach to a layout. The
 * shared load helper wires every listener to append event names to the inherited events list, and
 * each test polls that list with waitFor. One test sets a static price field on InterstitialAd,
 * and it is cleared after every test.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.taltator.addapptr.ad.NativeAdData;
import com.taltator.addapptr.internal.ad.NativeAd;
import com.taltator.addapptr.testing.NetworkTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A native placement loads through the network the rules name and hands out its assets. */
@RunWith(RobolectricTestRunner.class)
public class NativeTest extends NetworkTestBase {

    /**
     * paidValueMicros is static and outlives a test, so clearing it here keeps one test's price
     * from reaching the next.
     */
    @After
    public void resetStandIn() {
        InterstitialAd.paidValueMicros = null;
    }

    /**
     * Initialises the SDK, creates the "Native" placement, records listener, impression and
     * statistics callbacks as strings, and then blocks until onHaveAd fires. getNativeAd gives the
     * ad out only once, so callers must use the returned ad rather than ask the placement again.
     */
    private NativeAdData load(boolean supportsMainImage) {
        initAndWaitForRules(configuration());
        NativeAdPlacement placement = AATKit.createNativeAdPlacement("Native", supportsMainImage);
        placement.setListener(new NativePlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) { events.add("pause"); }
            @Override public void onResumeAfterAd(Placement p) { events.add("resume"); }
        });
        // The price is folded into the event string, for example "impression:1500.0", so a test
        // can wait for one exact entry.
        placement.setImpressionListener((p, impression) -> events.add("impression:" + impression.getPriceInfo().getPrice()));
        // The recorder appends each statistics callback's name, such as countedImpression, to
        // events, and the attach test later counts those entries.
        placement.setStatisticsListener(recorder(AATKit.StatisticsListener.class));
        assertTrue(placement.reload());
        waitFor(() -> events.contains("haveAd"));
        assertTrue(placement.hasAd());
        NativeAdData ad = placement.getNativeAd();
        assertNull("each ad is handed out once", placement.getNativeAd());
        return ad;
    }

    @Test
    public void loadedAdCarriesTheNetworksAssets() {
        NativeAdData ad = load(true);
        assertEquals("Ad for native", ad.getTitle());
        assertEquals("Native ad of ad unit ca-app-pub-3940256099942544/native", ad.getDescription());
        assertEquals("Open native", ad.getCallToAction());
        assertEquals("Advertiser of native", ad.getAdvertiser());
        assertTrue(ad.getIconUrl().endsWith("/icon.png"));
        assertTrue(ad.getImageUrl().endsWith("/image.png"));
    }

    @Test
    public void firstAttachRegistersTheLayoutAndCountsTheImpressionOnce() {
        // Set before loading so the loaded ad reports it. 1,500,000 micros divided by 1000 gives
        // the 1500.0 that the wait below matches.
        InterstitialAd.paidValueMicros = 1_500_000L;
        NativeAdData ad = load(true);
        NativeAdView layout = new NativeAdView(activity);
        ad.attachToLayout(layout, null, null, null);
        assertNotNull(layout.getNativeAd());
        assertEquals(ad.getTitle(), layout.getNativeAd().getHeadline());
        // The first attach is the impression, with the price the network's paid event reports.
        waitFor(() -> events.contains("impression:1500.0"));
        // Detaching must clear the view's ad. A second attach must not count another impression,
        // which the countedImpression tally of 1 proves.
        ad.detachFromLayout();
        assertNull(layout.getNativeAd());
        ad.attachToLayout(layout, null, null, null);
        assertEquals(1, events.stream().filter("countedImpression"::equals).count());
    }

    @Test
    public void placementWithoutMainImageLoadsAdsWithoutIt() {
        // The cast reaches getSupportsMainImage on the internal class. The false given to
        // createNativeAdPlacement must carry through to every ad the placement loads.
        assertFalse(((NativeAd) load(false)).getSupportsMainImage());
    }
}
