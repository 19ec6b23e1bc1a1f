/*
 * Stands in for a fullscreen that has no network behind it. Loading succeeds at once, and showing
 * fires the empty-show, pause, shown and dismissed notifications in order and returns true.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.FullscreenAd

/**
 * Dummy implementation of interstitial interface, does not require any network adapters. Will
 * immediately report dismissal.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class EmptyFullscreen : FullscreenAd() {
    public override fun showInternal(): Boolean {
        notifyListenerThatShowingEmpty()
        notifyListenerPauseForAd()
        notifyListenerThatAdIsShown()
        fallbackNotifyListenerThatAdWasDismissed()
        return true
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // The load is reported synchronously, inside this call, before it returns true.
        notifyListenerThatAdWasLoaded()
        return true
    }

    public override fun unloadInternal() {
    }
}
