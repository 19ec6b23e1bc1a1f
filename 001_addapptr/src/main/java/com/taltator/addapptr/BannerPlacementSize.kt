/*
 * Each entry wraps the BannerSize with the same dimensions; for example, Banner320x53 carries 320
 * by 53 dp.
 */
package com.taltator.addapptr

/**
 * The sizes an app can choose for sticky and auto-load banners.
 */
enum class BannerPlacementSize(val placementSize: BannerSize) {
    Banner320x53(BannerSize.Banner320x53),
    Banner320x50(BannerSize.Banner320x50),
    Banner300x250(BannerSize.Banner300x250),
    Banner768x90(BannerSize.Banner768x90)
}
