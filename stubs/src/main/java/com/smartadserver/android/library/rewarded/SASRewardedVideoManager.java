// Stand-in for the Smart AdServer SDK's SASRewardedVideoManager: only the members this project calls.
package com.smartadserver.android.library.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.util.SASConfiguration;

import java.util.Objects;

public class SASRewardedVideoManager {

    /** Told about the rewarded video's load, show and reward. */
    public interface RewardedVideoListener {
        void onRewardedVideoAdLoaded(SASRewardedVideoManager rewardedVideoManager, SASAdElement adElement);

        void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager rewardedVideoManager, Exception e);

        default void onRewardedVideoAdShown(SASRewardedVideoManager rewardedVideoManager) {
        }

        default void onRewardedVideoAdFailedToShow(SASRewardedVideoManager rewardedVideoManager, Exception e) {
        }

        default void onRewardedVideoAdClosed(SASRewardedVideoManager rewardedVideoManager) {
        }

        default void onRewardReceived(SASRewardedVideoManager rewardedVideoManager, SASReward reward) {
        }

        default void onRewardedVideoAdClicked(SASRewardedVideoManager rewardedVideoManager) {
        }

        default void onRewardedVideoEvent(SASRewardedVideoManager rewardedVideoManager, int videoEvent) {
        }

        default void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager rewardedVideoManager, ViewGroup endCardView) {
        }
    }

    /** The currency of the reward a watched video grants; its amount is derived from the placement. */
    private static final String REWARD_CURRENCY = "coins";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement adPlacement;
    private RewardedVideoListener rewardedVideoListener;
    private SASAdStatus adStatus = SASAdStatus.NOT_AVAILABLE;
    private boolean destroyed;

    public SASRewardedVideoManager(Context context, SASAdPlacement adPlacement) {
        // The context is ignored.
        this.adPlacement = adPlacement;
    }

    public SASRewardedVideoManager(Context context, SASBiddingAdResponse biddingAdResponse) {
        this(context, biddingAdResponse == null ? null : biddingAdResponse.getAdPlacement());
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.rewardedVideoListener = listener;
    }

    public SASAdStatus getAdStatus() {
        return adStatus;
    }

    public void loadRewardedVideo() {
        final String error = adPlacement == null ? "No placement"
                : !SASConfiguration.getSharedInstance().isConfigured() ? "SDK not configured"
                : adPlacement.validationError();
        adStatus = SASAdStatus.LOADING;
        mainHandler.post(() -> {
            if (destroyed) return;
            RewardedVideoListener listener = rewardedVideoListener;
            if (error != null) {
                adStatus = SASAdStatus.NOT_AVAILABLE;
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(this, new Exception(error));
            } else {
                adStatus = SASAdStatus.READY;
                // The sizes are fixed here, while the Smart SDK takes them from the loaded
                // creative.
                if (listener != null) listener.onRewardedVideoAdLoaded(this, new SASAdElement(320, 480, 480, 320));
            }
        });
    }

    /** Shows the loaded video: reports it shown, grants the reward, then reports it closed. */
    public void showRewardedVideo() {
        if (adStatus != SASAdStatus.READY) {
            mainHandler.post(() -> {
                RewardedVideoListener listener = rewardedVideoListener;
                if (!destroyed && listener != null) {
                    listener.onRewardedVideoAdFailedToShow(this, new Exception("No ad ready to show"));
                }
            });
            return;
        }
        adStatus = SASAdStatus.SHOWING;
        // No video is played: shown, reward and closed are sent together in one main-thread task,
        // while the Smart SDK grants the reward after the video plays and reports closed when the
        // user closes it.
        mainHandler.post(() -> {
            RewardedVideoListener listener = rewardedVideoListener;
            if (destroyed || listener == null) return;
            listener.onRewardedVideoAdShown(this);
            int h = Objects.hash(adPlacement.getSiteId(), adPlacement.getPageId(), adPlacement.getFormatId());
            // The Smart SDK takes the reward from the ad response; here, for example, h % 100 = 41
            // gives 42 coins.
            listener.onRewardReceived(this, new SASReward(1 + Math.floorMod(h, 100), REWARD_CURRENCY));
            adStatus = SASAdStatus.NOT_AVAILABLE;
            listener.onRewardedVideoAdClosed(this);
        });
    }

    public void onDestroy() {
        destroyed = true;
        rewardedVideoListener = null;
        adStatus = SASAdStatus.NOT_AVAILABLE;
    }
}
