// Stand-in for the Mintegral SDK's MBRewardVideoHandler: only the members this project calls.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MBRewardVideoHandler {
    /** The name of the reward a fully watched video grants; its amount is derived from the unit id. */
    private static final String REWARD_NAME = "coins";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private int muteMode;
    private RewardVideoListener listener;
    private boolean ready;
    private String userId;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void playVideoMute(int muteMode) {
        this.muteMode = muteMode;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: an empty unit ID fails, anything else loads. */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener current = listener;
                String failure = ids.checkLoad();
                ready = failure == null;
                if (current == null) {
                    return;
                }
                if (failure != null) {
                    current.onVideoLoadFail(ids, failure);
                } else {
                    current.onLoadSuccess(ids);
                    current.onVideoLoadSuccess(ids);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        show(null);
    }

    /** Shows the loaded video: shown, completed, then closed right after with the reward. */
    public void show(String userId) {
        this.userId = userId;
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RewardVideoListener current = listener;
                    if (current != null) {
                        current.onShowFail(ids, "No ad ready to show");
                    }
                }
            });
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener current = listener;
                if (current != null) {
                    current.onAdShow(ids);
                    current.onVideoComplete(ids);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener current = listener;
                if (current != null) {
                    // The reward amount here is 1 plus the unit ID's hash modulo 100, so always 1
                    // to 100, whereas the Mintegral SDK reports the reward set up for the unit.
                    current.onAdClose(ids, new RewardInfo(true, REWARD_NAME, String.valueOf(1 + Math.floorMod(ids.getUnitId().hashCode(), 100))));
                }
            }
        });
    }

    public String getCreativeIdWithUnitId() {
        return ids.creativeIdWithUnitId();
    }
}
