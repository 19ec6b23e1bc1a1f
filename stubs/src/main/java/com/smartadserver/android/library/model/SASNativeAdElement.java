// Stand-in for the Smart AdServer SDK's SASNativeAdElement: only the members this project calls.
package com.smartadserver.android.library.model;

import android.view.View;

public class SASNativeAdElement {

    /** An image of the native ad, known by its URL. */
    public static class ImageElement {
        private final String url;

        public ImageElement(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /** Told when a registered view of the native ad is clicked. */
    public interface ClickHandler {
        void handleClick(String clickUrl, SASNativeAdElement nativeAdElement);
    }

    private final String title;
    private final String body;
    private final String calltoAction;
    private final ImageElement coverImage;
    private final ImageElement icon;
    private final double rating;
    private final String clickUrl;
    private ClickHandler clickHandler;

    public SASNativeAdElement(String title, String body, String calltoAction, ImageElement coverImage,
                              ImageElement icon, double rating, String clickUrl) {
        this.title = title;
        this.body = body;
        this.calltoAction = calltoAction;
        this.coverImage = coverImage;
        this.icon = icon;
        this.rating = rating;
        this.clickUrl = clickUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCalltoAction() {
        return calltoAction;
    }

    public ImageElement getCoverImage() {
        return coverImage;
    }

    public ImageElement getIcon() {
        return icon;
    }

    /** The rating from 0 to 5, or -1 when the ad has none. */
    public double getRating() {
        return rating;
    }

    public void setOnClickListener(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void registerView(View view) {
        if (view == null) return;
        // This replaces any click listener the view already had.
        view.setOnClickListener(v -> {
            ClickHandler handler = clickHandler;
            if (handler != null) {
                handler.handleClick(clickUrl, SASNativeAdElement.this);
            }
        });
    }

    public void unregisterView(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }
}
