/*
 * Checks that networks ruled out for a child-directed app, or ruled out by missing TCF consent,
 * never receive a request. The load helper only creates and reloads a fullscreen placement; each
 * test initialises the SDK first with its own configuration. The requested helper then asserts
 * that exactly one network was asked and returns it. The child-directed flag is global, so it is
 * switched off after each test.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltator.addapptr.stubs.TcfPreferences;
import com.taltator.addapptr.testing.NetworkTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

/** Networks a child-directed app or a missing TCF consent rules out never get a request. */
@RunWith(RobolectricTestRunner.class)
public class StopListTest extends NetworkTestBase {

    /**
     * setIsChildDirected is SDK-wide state, so it is reset to keep later tests from loading as
     * child-directed.
     */
    @After
    public void resetStopLists() {
        AATKit.setIsChildDirected(false);
    }

    /**
     * Clears events first so counts cover this load only, then waits for either outcome, since
     * some tests expect noAd.
     */
    private FullscreenPlacement load(String name) {
        events.clear();
        FullscreenPlacement placement = AATKit.createFullscreenPlacement(name);
        placement.setStatisticsListener(recorder(AATKit.StatisticsListener.class));
        placement.setListener(new FullscreenPlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) {}
            @Override public void onResumeAfterAd(Placement p) {}
        });
        placement.reload();
        waitFor(() -> events.contains("haveAd") || events.contains("noAd"));
        return placement;
    }

    /** The one network that got a request. */
    private Object requested() {
        // Exactly one countedRequest is allowed. On failure the message prints every event, and
        // index 1 of the request's arguments is the network.
        assertEquals(events.toString(), 1, events.stream().filter("countedRequest"::equals).count());
        return lastArgs.get("countedRequest")[1];
    }

    @Test
    public void childDirectedAppSkipsNetworksThatAreNotFamilySafe() {
        initAndWaitForRules(configuration());
        // Switched on after init but before the load. Of the "VendorGated" networks, only AdMob
        // must be asked, and it fills.
        AATKit.setIsChildDirected(true);
        load("VendorGated");
        assertEquals(AdNetwork.ADMOB, requested());
        assertTrue(events.contains("haveAd"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void ruleSkippingKeepsTheAppsNoConsentStopSetOut() {
        // Writes the TCF keys into the app's default preferences: a TC string, consent for purpose
        // 1, and a vendor string of VENDOR_COUNT zeros, so no vendor has consent.
        app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("IABTCF_TCString", "CP-consent").putString("IABTCF_PurposeConsents", "1")
                .putString("IABTCF_VendorConsents", "0".repeat(TcfPreferences.VENDOR_COUNT)).commit();
        SimpleConsent consent = new SimpleConsent(NonIABConsent.OBTAINED);
        // With rules skipped, the app's own no-consent stop set names only DFP, so the DFP
        // placement ends in noAd with no request.
        consent.setNoConsentNetworkStopSet(EnumSet.of(AdNetwork.DFP));
        AATKitConfiguration configuration = configuration();
        configuration.setShouldSkipRules(true);
        configuration.setConsent(consent);
        initAndWaitForRules(configuration);
        load("DFPInterstitial");
        assertFalse(events.contains("countedRequest"));
        assertTrue(events.contains("noAd"));
        // AdMob lacks consent too, but the app's set leaves it out.
        load("Interstitial");
        assertEquals(AdNetwork.ADMOB, requested());
    }
}
