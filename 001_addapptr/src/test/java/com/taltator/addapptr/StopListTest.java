package com.taltator.addapptr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltator.addapptr.testing.SdkTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Networks a child-directed app or a missing TCF consent rules out never get a request. */
@RunWith(RobolectricTestRunner.class)
public class StopListTest extends SdkTestBase {

    @After
    public void resetStopLists() {
        AATKit.setIsChildDirected(false);
    }

    private FullscreenPlacement load(String name) {
        FullscreenPlacement placement = AATKit.createFullscreenPlacement(name);
        placement.setStatisticsListener(new StatisticsRecorder());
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

    @Test
    public void childDirectedAppSkipsNetworksThatAreNotFamilySafe() {
        initAndWaitForRules(configuration());
        AATKit.setIsChildDirected(true);
        load("VendorGated");
        assertFalse(events.contains("request:FACEBOOK"));
        assertTrue(events.contains("request:ADMOB"));
        assertTrue(events.contains("haveAd"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void ruleSkippingKeepsNetworksWithoutTcfConsentOut() {
        app().getSharedPreferences(app().getPackageName() + "_preferences", 0).edit()
                .putString("IABTCF_TCString", "CP-consent").putString("IABTCF_PurposeConsents", "1")
                .putString("IABTCF_VendorConsents", "0".repeat(1000)).commit();
        AATKitConfiguration configuration = configuration();
        configuration.setShouldSkipRules(true);
        configuration.setConsent(new SimpleConsent(NonIABConsent.OBTAINED));
        initAndWaitForRules(configuration);
        load("Interstitial");
        assertFalse(events.contains("request:ADMOB"));
        assertTrue(events.contains("noAd"));
    }

    private class StatisticsRecorder implements AATKit.StatisticsListener {
        @Override public void countedAdSpace(Placement placement) {}
        @Override public void countedMediationCycle(Placement placement) {}
        @Override public void countedRequest(Placement placement, AdNetwork network) { events.add("request:" + network.name()); }
        @Override public void countedResponse(Placement placement, AdNetwork network) {}
        @Override public void countedImpression(Placement placement, AdNetwork network) {}
        @Override public void countedVimpression(Placement placement, AdNetwork network) {}
        @Override public void countedNimpression(Placement placement, AdNetwork network) {}
        @Override public void countedDirectDealImpression(Placement placement, AdNetwork network) {}
        @Override public void countedClick(Placement placement, AdNetwork network) {}
    }
}
