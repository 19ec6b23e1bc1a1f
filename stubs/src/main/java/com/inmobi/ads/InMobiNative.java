// Stand-in for the InMobi SDK's InMobiNative: only the members this project calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.media.ads.nativeAd.InMobiNativeViewData;

import java.util.HashMap;

public class InMobiNative {
    /** The icon of a loaded native ad. */
    public static final class Icon {
        private final String url;

        Icon(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final long placementId;
    private final NativeAdEventListener listener;
    private String contentUrl;
    private String keywords;
    private boolean ready;
    private boolean destroyed;
    private View mediaView;
    private View adChoiceIcon;
    private InMobiNativeViewData trackedViews;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Answers on the main thread: fails when the SDK is not initialised or the placement ID is
     * not positive, loads otherwise.
     */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.checkRequest(placementId);
                if (failure != null) {
                    ready = false;
                    listener.onAdLoadFailed(InMobiNative.this, failure);
                } else {
                    // The media view is an empty FrameLayout and the AdChoices icon an ImageView
                    // with no image, whereas InMobi fills them with the ad's media and its
                    // AdChoices icon.
                    mediaView = new FrameLayout(context);
                    adChoiceIcon = new ImageView(context);
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiNative.this, new AdMetaInfo("creative-" + placementId));
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /**
     * Always false in this stub, so no video ad is ever reported, unlike InMobi, where it tells
     * whether the loaded ad is a video.
     */
    public boolean isVideo() {
        return false;
    }

    /**
     * The title, description, call-to-action text, icon and advertiser name here are fixed text
     * built from the placement ID, not the served creative's assets that InMobi returns.
     */
    public String getAdTitle() {
        return ready ? "Native ad " + placementId : null;
    }

    public String getAdDescription() {
        return ready ? "Description of native ad " + placementId : null;
    }

    public String getCtaText() {
        return ready ? "Open" : null;
    }

    public Icon getAdIcon() {
        return ready ? new Icon("https://example.invalid/" + placementId + "/icon.png") : null;
    }

    public String getAdvertiserName() {
        return ready ? "Advertiser " + placementId : null;
    }

    public View getAdChoiceIcon() {
        return adChoiceIcon;
    }

    /** The media view, detached from any earlier parent so it can be added again. */
    public View getMediaView() {
        View view = mediaView;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        return view;
    }

    /** A click on the parent view or the call-to-action view is reported as an ad click. */
    public void registerViewForTracking(InMobiNativeViewData viewData) {
        if (viewData == null || !ready) {
            return;
        }
        trackedViews = viewData;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(InMobiNative.this, new HashMap<Object, Object>());
                listener.onUserWillLeaveApplication(InMobiNative.this);
            }
        };
        if (viewData.getParentView() != null) {
            viewData.getParentView().setOnClickListener(clickListener);
        }
        if (viewData.getCTAView() != null) {
            viewData.getCTAView().setOnClickListener(clickListener);
        }
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        mainHandler.removeCallbacksAndMessages(null);
        InMobiNativeViewData views = trackedViews;
        trackedViews = null;
        if (views != null) {
            if (views.getParentView() != null) {
                views.getParentView().setOnClickListener(null);
            }
            if (views.getCTAView() != null) {
                views.getCTAView().setOnClickListener(null);
            }
        }
    }
}
