// Stand-in for the Mintegral SDK's MBNewInterstitialHandler: only the members this project calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private int muteMode;
    private NewInterstitialListener interstitialVideoListener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * The mode is only stored and never affects playback here, whereas the Mintegral handler mutes
     * or unmutes the video with it.
     */
    public void playVideoMute(int muteMode) {
        this.muteMode = muteMode;
    }

    public NewInterstitialListener getInterstitialVideoListener() {
        return interstitialVideoListener;
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.interstitialVideoListener = listener;
    }

    /**
     * Answers on the main thread: an empty unit ID fails, anything else loads. A failed load
     * reports onResourceLoadFail.
     */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String unitId = ids.getUnitId();
                ready = unitId != null && !unitId.trim().isEmpty();
                NewInterstitialListener current = interstitialVideoListener;
                if (current == null) {
                    return;
                }
                if (ready) {
                    current.onLoadCampaignSuccess(ids);
                    current.onResourceLoadSuccess(ids);
                } else {
                    String message = "Invalid unit ID: " + unitId;
                    current.onResourceLoadFail(ids, message);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad: shown, then closed right after. */
    public void show() {
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NewInterstitialListener current = interstitialVideoListener;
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
                NewInterstitialListener current = interstitialVideoListener;
                if (current != null) {
                    current.onAdShow(ids);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NewInterstitialListener current = interstitialVideoListener;
                if (current != null) {
                    current.onAdClose(ids, new RewardInfo(false, null, null));
                }
            }
        });
    }

    public String getCreativeIdWithUnitId() {
        return "creative-" + ids.getUnitId();
    }
}
