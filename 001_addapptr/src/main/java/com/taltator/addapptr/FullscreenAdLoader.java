/*
 * Applies a stored mute setting to each fullscreen ad just before handing it to the shared loading
 * logic in the base class. Any ad that is not a FullscreenAd is refused: an error is logged when
 * that level is enabled, and the method returns false.
 */
package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

final class FullscreenAdLoader extends AdLoader {

    /**
     * Defaults to false. It is read at each load, so a change affects only ads loaded afterwards.
     */
    private boolean muteVideoAds;

    FullscreenAdLoader(PlacementSize placementSize, boolean localEnabled, boolean useCache) {
        super(placementSize, localEnabled, useCache);
    }

    @Override
    boolean performAdLoad(final Ad ad, final AdConfig info,
                          final BannerSize size, final TargetingInformation targeting) {
        if (ad instanceof FullscreenAd) {
            FullscreenAd fullscreenAd = (FullscreenAd) ad;
            fullscreenAd.muteVideoAds(muteVideoAds);
            return super.performAdLoad(fullscreenAd, info, size, targeting);
        }

        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Returned ad is not an instance of FullscreenAd! Aborting load.");
        }
        return false;
    }

    void muteVideoAds(boolean mute) {
        muteVideoAds = mute;
    }
}
