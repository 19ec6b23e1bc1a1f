// Stand-in for the InMobi SDK's InMobiBanner: only the members this project calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

public class InMobiBanner extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private BannerAdEventListener listener;
    private String contentUrl;
    private String keywords;
    /**
     * Auto-refresh, size, keywords and content URL are stored but never read, so this banner never
     * refreshes, unlike the real one.
     */
    private boolean autoRefresh = true;
    private int bannerWidth;
    private int bannerHeight;
    private boolean destroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerAdEventListener current = listener;
                if (current != null) {
                    // Each tap reports a click and leaving the app together; the real banner
                    // reports leaving only when a tap opens another app.
                    current.onAdClicked(InMobiBanner.this, new HashMap<Object, Object>());
                    current.onUserLeftApplication(InMobiBanner.this);
                }
            }
        });
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setEnableAutoRefresh(boolean enabled) {
        this.autoRefresh = enabled;
    }

    public void setBannerSize(int widthDp, int heightDp) {
        this.bannerWidth = widthDp;
        this.bannerHeight = heightDp;
    }

    /**
     * Answers on the main thread: fails when the SDK is not initialised or the placement ID is
     * not positive, loads otherwise.
     */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerAdEventListener current = listener;
                if (destroyed || current == null) {
                    return;
                }
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.checkRequest(placementId);
                if (failure != null) {
                    current.onAdLoadFailed(InMobiBanner.this, failure);
                } else {
                    current.onAdLoadSucceeded(InMobiBanner.this, new AdMetaInfo("creative-" + placementId));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
