/*
 * Both callbacks receive the placement whose ad started or stopped covering the app.
 */
package com.taltator.addapptr

/**
 * Told when an ad covers the app (pause it) and when the app is uncovered again (resume it).
 */
interface AdDisplayListener {
    fun onPauseForAd(placement: Placement)

    fun onResumeAfterAd(placement: Placement)
}
