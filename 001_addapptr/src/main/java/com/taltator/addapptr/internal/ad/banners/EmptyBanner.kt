/*
 * Supplies a placeholder banner that loads at once with a blank View. loadInternal creates the
 * view, reports loaded and then showing-empty in that order, and always returns true.
 * unloadInternal drops the view, so getBannerView returns null afterwards.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View

import androidx.annotation.RestrictTo

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class EmptyBanner : BannerAd() {

    private var bannerView: View? = null

    override fun getBannerView(): View? = bannerView

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {
        bannerView = View(activity)
        notifyListenerThatAdWasLoaded()
        notifyListenerThatShowingEmpty()
        return true
    }

    public override fun unloadInternal() {
        bannerView = null
    }
}
