/*
 * Sets key-value targeting, creates one fullscreen placement, attaches three listeners to it and
 * then starts a reload, printing a line through ExampleAppActivity.print for every callback. The
 * statistics listener reports each counted event, and the impression listener reports the details
 * of each impression. The placement listener decides when the demo ends: an ad that is shown ends
 * it at onResumeAfterAd, while no ad, or an ad that show() refuses, ends it at once. finish clears
 * the targeting before running done, so the targeting set here stays in force only for this demo.
 * All listeners are attached before reload() so that they are in place when requesting starts.
 */
package com.taltator.addapptr.examples;

import android.app.Activity;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.FullscreenPlacement;
import com.taltator.addapptr.FullscreenPlacementListener;
import com.taltator.addapptr.Placement;

import java.util.Arrays;
import java.util.Collections;

/**
 * Sets key-value targeting, then loads and shows one fullscreen ad and prints the statistics and
 * impression events its placement receives.
 */
final class StatisticsDemo {
    private StatisticsDemo() {
    }

    static void start(Activity activity, Runnable done) {
        // Targeting is set on AATKit itself, not on the placement, as a map from key to a list of
        // values; finish passes null to remove it again.
        AATKit.setTargetingInfo(Collections.singletonMap("interest", Arrays.asList("sports", "travel")));
        ExampleAppActivity.print("targeting set: interest=sports,travel");
        FullscreenPlacement placement = AATKit.createFullscreenPlacement("DFPInterstitial");
        placement.setStatisticsListener(new AATKit.StatisticsListener() {
            // Ad-space and mediation-cycle counts carry no network, so count gets null and prints
            // no " of …" part; every other count names the network.
            @Override public void countedAdSpace(Placement p) { count("ad space", p, null); }
            @Override public void countedMediationCycle(Placement p) { count("mediation cycle", p, null); }
            @Override public void countedRequest(Placement p, AdNetwork n) { count("request", p, n); }
            @Override public void countedResponse(Placement p, AdNetwork n) { count("response", p, n); }
            @Override public void countedImpression(Placement p, AdNetwork n) { count("impression", p, n); }
            @Override public void countedVimpression(Placement p, AdNetwork n) { count("viewable impression", p, n); }
            @Override public void countedNimpression(Placement p, AdNetwork n) { count("network impression", p, n); }
            @Override public void countedDirectDealImpression(Placement p, AdNetwork n) { count("direct deal impression", p, n); }
            @Override public void countedClick(Placement p, AdNetwork n) { count("click", p, n); }
        });
        // Runs once per impression with its details, alongside the countedImpression count of the
        // statistics listener above.
        placement.setImpressionListener((p, impression) -> ExampleAppActivity.print("statistics " + p.getName()
                + ": impression of " + impression.getAdNetworkName() + " key " + impression.getNetworkKey()
                + ", direct deal " + impression.isDirectDeal() + ", price " + impression.getPriceInfo()));
        placement.setListener(new FullscreenPlacementListener() {
            @Override
            public void onHaveAd(Placement p) {
                // If show() returns false the demo ends right here; otherwise the end is left to
                // onResumeAfterAd.
                boolean shown = placement.show();
                ExampleAppActivity.print("statistics " + p.getName() + ": have ad, shown: " + shown);
                if (!shown) {
                    finish(done);
                }
            }

            @Override
            public void onNoAd(Placement p) {
                ExampleAppActivity.print("statistics " + p.getName() + ": no ad");
                finish(done);
            }

            @Override
            public void onPauseForAd(Placement p) {
            }

            @Override
            public void onResumeAfterAd(Placement p) {
                ExampleAppActivity.print("statistics " + p.getName() + ": resume after ad");
                finish(done);
            }
        });
        // Prints the boolean reload() returns; the ad itself arrives later through onHaveAd or
        // onNoAd.
        ExampleAppActivity.print("statistics reload started: " + placement.reload());
    }

    private static void count(String what, Placement placement, AdNetwork network) {
        // For a click counted for a network n, this prints "statistics " + the placement's name +
        // ": counted click of " + n.name().
        ExampleAppActivity.print("statistics " + placement.getName() + ": counted " + what + (network == null ? "" : " of " + network.name()));
    }

    private static void finish(Runnable done) {
        // The targeting is cleared before done runs, so whatever runs next starts without it.
        AATKit.setTargetingInfo(null);
        done.run();
    }
}
