// Stand-in for the Unity Ads SDK's UnityBannerSize: only the members this project calls.
package com.unity3d.services.banners;

/** A banner's width and height in dp. */
public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
