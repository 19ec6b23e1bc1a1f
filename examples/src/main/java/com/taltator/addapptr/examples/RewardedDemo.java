/*
 * Runs two fullscreen formats in turn, a rewarded ad and then an app-open ad, and then runs done.
 * Each ad is shown as soon as it loads. When showing succeeds, the next step waits for
 * onResumeAfterAd; when it fails, the next step starts at once, and a missing ad also moves on.
 * The reward, if any, is printed from its own callback.
 */
package com.taltator.addapptr.examples;

import android.app.Activity;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.AppOpenAdPlacement;
import com.taltator.addapptr.AppOpenPlacementListener;
import com.taltator.addapptr.Placement;
import com.taltator.addapptr.RewardedVideoPlacement;
import com.taltator.addapptr.RewardedVideoPlacementListener;

/**
 * Loads and shows a rewarded ad and prints the reward the user earns, then loads and shows an
 * app-open ad.
 */
final class RewardedDemo {
    private RewardedDemo() {
    }

    static void start(Activity activity, Runnable done) {
        RewardedVideoPlacement rewarded = AATKit.createRewardedVideoPlacement("Rewarded");
        rewarded.setListener(new RewardedVideoPlacementListener() {
            @Override
            public void onHaveAd(Placement placement) {
                // Shown before printing, so the line reports the result of show().
                boolean shown = rewarded.show();
                ExampleAppActivity.print("rewarded " + placement.getName() + ": have ad, shown: " + shown);
                if (!shown) {
                    // A failed show moves on here, because otherwise the chain continues only from
                    // onResumeAfterAd.
                    showAppOpen(done);
                }
            }

            @Override
            public void onNoAd(Placement placement) {
                ExampleAppActivity.print("rewarded " + placement.getName() + ": no ad");
                showAppOpen(done);
            }

            @Override
            public void onPauseForAd(Placement placement) {
                ExampleAppActivity.print("rewarded " + placement.getName() + ": pause for ad");
            }

            @Override
            public void onUserEarnedIncentive(Placement placement, AATKitReward reward) {
                // The reward may be null, which prints "none named"; otherwise its value is
                // printed and then its name.
                ExampleAppActivity.print("rewarded " + placement.getName() + ": reward received: "
                        + (reward == null ? "none named" : reward.getValue() + " " + reward.getName()));
            }

            @Override
            public void onResumeAfterAd(Placement placement) {
                ExampleAppActivity.print("rewarded " + placement.getName() + ": resume after ad");
                showAppOpen(done);
            }
        });
        // The listener is set before this reload, so its first result reaches the listener.
        ExampleAppActivity.print("rewarded reload started: " + rewarded.reload());
    }

    private static void showAppOpen(Runnable done) {
        // Created only after the rewarded step has ended, so its load starts after the rewarded ad
        // is done.
        AppOpenAdPlacement appOpen = AATKit.createAppOpenAdPlacement("AppOpen");
        appOpen.setListener(new AppOpenPlacementListener() {
            @Override
            public void onHaveAd(Placement placement) {
                boolean shown = appOpen.show();
                ExampleAppActivity.print("app-open " + placement.getName() + ": have ad, shown: " + shown);
                // Same rule as the rewarded step: done runs here only when the ad could not be
                // shown.
                if (!shown) {
                    done.run();
                }
            }

            @Override
            public void onNoAd(Placement placement) {
                ExampleAppActivity.print("app-open " + placement.getName() + ": no ad");
                done.run();
            }

            @Override
            public void onPauseForAd(Placement placement) {
                ExampleAppActivity.print("app-open " + placement.getName() + ": pause for ad");
            }

            @Override
            public void onResumeAfterAd(Placement placement) {
                ExampleAppActivity.print("app-open " + placement.getName() + ": resume after ad");
                done.run();
            }
        });
        ExampleAppActivity.print("app-open reload started: " + appOpen.reload());
    }
}
