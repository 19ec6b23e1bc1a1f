/*
 * Robolectric tests of the fullscreen placement flow. placement creates a named placement whose
 * listener records haveAd, noAd, pause and resume events tagged with the placement name.
 * loadAndShow runs init, reload, waiting for the ad, show, and the pause and resume pair for one
 * name. Other tests cover a load the network refuses, a name the rules lack, and a reload issued
 * before the rules arrive.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taltator.addapptr.testing.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A fullscreen placement loads and shows through the network the rules name. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenTest extends SdkTestBase {

    private FullscreenPlacement placement(String name) {
        FullscreenPlacement placement = AATKit.createFullscreenPlacement(name);
        assertNotNull(placement);
        placement.setListener(new FullscreenPlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd:" + p.getName()); }
            @Override public void onNoAd(Placement p) { events.add("noAd:" + p.getName()); }
            @Override public void onPauseForAd(Placement p) { events.add("pause:" + p.getName()); }
            @Override public void onResumeAfterAd(Placement p) { events.add("resume:" + p.getName()); }
        });
        return placement;
    }

    private void loadAndShow(String name) {
        initAndWaitForRules(configuration());
        FullscreenPlacement placement = placement(name);
        // reload returns true when a load was started; the ad itself arrives later through
        // onHaveAd.
        assertTrue(placement.reload());
        waitFor(() -> events.contains("haveAd:" + name));
        assertTrue(placement.hasAd());
        assertTrue(placement.show());
        waitFor(() -> events.contains("resume:" + name));
        // The app is told to pause before the ad and to resume after it, in that order.
        assertTrue(events.indexOf("pause:" + name) < events.indexOf("resume:" + name));
        // Showing uses up the ad, so hasAd stays false until the next load.
        assertFalse(placement.hasAd());
    }

    @Test
    public void loadsAndShowsThroughAdMob() {
        loadAndShow("Interstitial");
    }

    @Test
    public void loadsAndShowsThroughDfp() {
        loadAndShow("DFPInterstitial");
    }

    @Test
    public void refusedLoadReachesOnNoAd() {
        initAndWaitForRules(configuration());
        FullscreenPlacement placement = placement("Broken");
        placement.reload();
        waitFor(() -> events.contains("noAd:Broken"));
        assertFalse(placement.hasAd());
        // show refuses when no ad is loaded.
        assertFalse("show without an ad", placement.show());
    }

    @Test
    public void reloadOfAPlacementTheRulesDontNameFails() {
        initAndWaitForRules(configuration());
        // A name absent from the rules makes reload return false at once, for native placements as
        // well.
        assertFalse(placement("Unnamed").reload());
        assertFalse(AATKit.createNativeAdPlacement("UnnamedNative", false).reload());
    }

    @Test
    public void reloadBeforeRulesLoadsOnceTheyArrive() {
        // Init is not awaited here, so the reload is issued before the rules arrive.
        AATKit.init(configuration());
        AATKit.onActivityResume(activity);
        FullscreenPlacement placement = placement("Interstitial");
        placement.reload();
        waitFor(() -> events.contains("haveAd:Interstitial"));
        // The first recorded event is the rules arrival, so the ad was loaded only after the rules
        // came in.
        assertEquals("rules:true", events.get(0));
    }
}
