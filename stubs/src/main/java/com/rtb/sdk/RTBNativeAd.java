// Stand-in for the Gravite RTB SDK's RTBNativeAd: only the members this project calls.
package com.rtb.sdk;

import android.view.View;

/**
 * A loaded native ad. Its assets are plain text; it has no images (the stand-in loads nothing from
 * the network), so the image and icon URLs are null. After {@link #trackImpression}, a tap on the
 * tracked view is reported as a click.
 */
public class RTBNativeAd {
    private final String title;
    private final String body;
    private final String callToAction;
    private final String sponsered;
    private RTBNativeAdInteractionDelegate listener;

    RTBNativeAd(String title, String body, String callToAction, String sponsered) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.sponsered = sponsered;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getSponsered() {
        return sponsered;
    }

    public void setListener(RTBNativeAdInteractionDelegate listener) {
        this.listener = listener;
    }

    public void trackImpression(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.nativeAdDidRecordClick(this, RTBAuction.HOUSE_BIDDER);
            }
        });
    }
}
