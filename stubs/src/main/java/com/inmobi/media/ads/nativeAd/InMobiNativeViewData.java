// Stand-in for the InMobi SDK's InMobiNativeViewData: only the members this project calls.
package com.inmobi.media.ads.nativeAd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class InMobiNativeViewData {
    private final ViewGroup parentView;
    private final ImageView iconView;
    private final View ctaView;

    private InMobiNativeViewData(Builder builder) {
        this.parentView = builder.parentView;
        this.iconView = builder.iconView;
        this.ctaView = builder.ctaView;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public View getCTAView() {
        return ctaView;
    }

    public static class Builder {
        private final ViewGroup parentView;
        private ImageView iconView;
        private View ctaView;

        public Builder(ViewGroup parentView) {
            this.parentView = parentView;
        }

        public Builder setIconView(ImageView iconView) {
            this.iconView = iconView;
            return this;
        }

        public Builder setCTAView(View ctaView) {
            this.ctaView = ctaView;
            return this;
        }

        public InMobiNativeViewData build() {
            return new InMobiNativeViewData(this);
        }
    }
}
