// Stand-in for the Gravite RTB SDK's RTBBannerSize: only the members this project calls.
package com.rtb.sdk;

/** A banner size in dp. */
public final class RTBBannerSize {
    private final int width;
    private final int height;

    private RTBBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static RTBBannerSize getBanner320x50() {
        return new RTBBannerSize(320, 50);
    }

    public static RTBBannerSize getBanner728x90() {
        return new RTBBannerSize(728, 90);
    }

    public static RTBBannerSize getBanner300x250() {
        return new RTBBannerSize(300, 250);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
