/*
 * Shows a rewarded placement and checks two things: the reward the network grants arrives between
 * the pause and resume callbacks, and the user id and custom data set through setRewardedAdSSVInfo
 * reach the loaded ad's verification options. A third test loads and shows an app-open placement
 * and checks that the ad is consumed by showing it. All tests share one listener that records
 * callbacks as event strings, and a static reward amount on RewardedAd is cleared after each test.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.taltator.addapptr.testing.SdkTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rewarded ads deliver the network's reward and carry the app's verification info; app-open ads load and show. */
@RunWith(RobolectricTestRunner.class)
public class RewardedTest extends SdkTestBase {

    /**
     * Shared by both rewarded tests. A reward is recorded as "reward:name=value", so the assertion
     * can rebuild the exact string from RewardedAd's static fields.
     */
    private final RewardedVideoPlacementListener listener = new RewardedVideoPlacementListener() {
        @Override public void onUserEarnedIncentive(Placement p, AATKitReward r) { events.add("reward:" + r.getName() + "=" + r.getValue()); }
        @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
        @Override public void onNoAd(Placement p) { events.add("noAd"); }
        @Override public void onPauseForAd(Placement p) { events.add("pause"); }
        @Override public void onResumeAfterAd(Placement p) { events.add("resume"); }
    };

    /**
     * rewardAmount is static, so it is reset here to keep an amount set by one test out of the
     * next.
     */
    @After
    public void resetStandIn() {
        RewardedAd.rewardAmount = null;
    }

    /**
     * Expects init to have run already. It reloads, waits for onHaveAd, shows, and waits for
     * onResumeAfterAd, so everything the ad reported has reached events when it returns.
     */
    private void loadAndShowRewarded() {
        RewardedVideoPlacement placement = AATKit.createRewardedVideoPlacement("Rewarded");
        placement.setListener(listener);
        assertTrue(placement.reload());
        waitFor(() -> events.contains("haveAd"));
        assertTrue(placement.show());
        waitFor(() -> events.contains("resume"));
    }

    @Test
    public void shownRewardedAdDeliversTheNetworksReward() {
        // With an amount of 10, the expected event reads "reward:" plus rewardType plus "=10".
        RewardedAd.rewardAmount = 10;
        initAndWaitForRules(configuration());
        loadAndShowRewarded();
        // The reward must be the event directly after "pause", meaning it is delivered while the
        // ad is on screen and before the app resumes.
        assertEquals("reward:" + RewardedAd.rewardType + "=" + RewardedAd.rewardAmount, events.get(events.indexOf("pause") + 1));
    }

    @Test
    public void serverSideVerificationInfoReachesTheLoadedAd() {
        initAndWaitForRules(configuration());
        // Set after init but before the placement loads, so the load itself must pick up the
        // values.
        AATKit.setRewardedAdSSVInfo("user-1", "level-3");
        loadAndShowRewarded();
        // lastLoaded holds the most recently loaded RewardedAd, which is the one just shown.
        ServerSideVerificationOptions options = RewardedAd.lastLoaded.getServerSideVerificationOptions();
        assertEquals("user-1", options.getUserId());
        assertEquals("level-3", options.getCustomData());
    }

    @Test
    public void appOpenAdLoadsAndShows() {
        initAndWaitForRules(configuration());
        AppOpenAdPlacement placement = AATKit.createAppOpenAdPlacement("AppOpen");
        placement.setListener(new AppOpenPlacementListener() {
            @Override public void onHaveAd(Placement p) { events.add("haveAd"); }
            @Override public void onNoAd(Placement p) { events.add("noAd"); }
            @Override public void onPauseForAd(Placement p) { events.add("pause"); }
            @Override public void onResumeAfterAd(Placement p) { events.add("resume"); }
        });
        assertTrue(placement.reload());
        waitFor(() -> events.contains("haveAd"));
        assertTrue(placement.hasAd());
        assertTrue(placement.show());
        waitFor(() -> events.contains("resume"));
        // Pause must come before resume in the recorded order.
        assertTrue(events.indexOf("pause") < events.indexOf("resume"));
        // A shown app-open ad is used up, so the placement holds no ad until it is reloaded.
        assertFalse(placement.hasAd());
    }
}
