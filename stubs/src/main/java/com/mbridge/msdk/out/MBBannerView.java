// Stand-in for the Mintegral SDK's MBBannerView: only the members this project calls.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MBridgeIds ids = new MBridgeIds(null, null);
    private BannerSize bannerSize;
    private int refreshTime;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerAdListener current = listener;
                if (current != null && loaded) {
                    current.onClick(ids);
                    current.onLeaveApp(ids);
                }
            }
        });
    }

    public void init(BannerSize bannerSize, String placementId, String unitId) {
        this.bannerSize = bannerSize;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * The interval is only stored and no reload is ever scheduled here, whereas the Mintegral
     * banner refreshes itself on this interval.
     */
    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread: an empty unit ID fails, anything else loads and logs its
     * impression right after.
     */
    public void load() {
        final MBridgeIds requestIds = ids;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerAdListener current = listener;
                if (released || current == null) {
                    return;
                }
                String failure = requestIds.checkLoad();
                loaded = failure == null;
                if (failure != null) {
                    current.onLoadFailed(requestIds, failure);
                } else {
                    current.onLoadSuccessed(requestIds);
                    current.onLogImpression(requestIds);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        released = true;
        loaded = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public String getCreativeIdWithUnitId() {
        return loaded ? ids.creativeIdWithUnitId() : null;
    }
}
