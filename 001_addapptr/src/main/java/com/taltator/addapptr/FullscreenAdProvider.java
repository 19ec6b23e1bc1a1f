/*
 * Provider for the Fullscreen placement size that keeps the loader it creates, so mute changes can
 * be passed on to that loader.
 */
package com.taltator.addapptr;

final class FullscreenAdProvider extends AdProvider {

    private FullscreenAdLoader loader;

    FullscreenAdProvider(PlacementStats placementStats, String placementName) {
        super(PlacementSize.Fullscreen, placementStats, placementName, true, true);
    }

    @Override
    AdLoader createAdLoader(
            PlacementSize placementSize, boolean localEnabled, boolean useCache) {
        loader = new FullscreenAdLoader(placementSize, localEnabled, useCache);
        return loader;
    }

    void muteVideoAds(boolean mute) {
        // Needs createAdLoader to have run first, because loader is only assigned there.
        loader.muteVideoAds(mute);
    }
}
