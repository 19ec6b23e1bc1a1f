// Stand-in for Google Mobile Ads' AdSize: only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/** A banner size in dp. FLUID has no fixed size: it fills the width and wraps its height. */
public final class AdSize {
    private static final int FLUID_WIDTH = -1;
    private static final int FLUID_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize FLUID = new AdSize(FLUID_WIDTH, FLUID_HEIGHT, true);

    private final int width;
    private final int height;
    private final boolean fluid;

    public AdSize(int width, int height) {
        this(width, height, false);
    }

    private AdSize(int width, int height, boolean fluid) {
        this.width = width;
        this.height = height;
        this.fluid = fluid;
    }

    /** Width in dp (-1 for FLUID). */
    public int getWidth() {
        return width;
    }

    /** Height in dp (-2 for FLUID). */
    public int getHeight() {
        return height;
    }

    public boolean isFluid() {
        return fluid;
    }

    public int getWidthInPixels(Context context) {
        if (fluid) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        if (fluid) {
            return FLUID_HEIGHT;
        }
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    /**
     * An anchored banner as wide as asked, about 15 % as high, kept between 50 and 90 dp (320 gives
     * 320x50, 728 gives 728x90).
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The real SDK sets this height from the device's screen, not from the width as done here,
        // so 400 gives 60 dp here on any device.
        int height = Math.max(50, Math.min(90, Math.round(width * 0.15f)));
        return new AdSize(width, Math.min(height, screenHeightDp(context)));
    }

    /** An inline banner as wide as asked and at most maxHeight dp high (at least 32 dp). */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, Math.max(32, maxHeight));
    }

    /** An inline banner as wide as asked, at most as high as the current screen (at least 50 dp). */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, screenHeightDp(context)));
    }

    private static int screenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdSize)) {
            return false;
        }
        AdSize that = (AdSize) other;
        return width == that.width && height == that.height && fluid == that.fluid;
    }

    @Override
    public int hashCode() {
        return (width * 31 + height) * 2 + (fluid ? 1 : 0);
    }

    @Override
    public String toString() {
        return fluid ? "FLUID" : width + "x" + height;
    }
}
