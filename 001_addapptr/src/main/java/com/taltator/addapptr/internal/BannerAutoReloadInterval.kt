/*
 * Holds the lower bound, upper bound and default for banner auto-reload intervals.
 */
package com.taltator.addapptr.internal

internal object BannerAutoReloadInterval {
    const val MIN = 10_000L
    const val MAX = 10 * 60_000L
    const val DEFAULT = 30_000L
}
