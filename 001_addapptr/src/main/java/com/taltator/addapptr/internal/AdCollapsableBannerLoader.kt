package com.taltator.addapptr.internal

import com.taltator.addapptr.CollapsibleBannerOptions

import java.util.Date

/**
 * Helper class holding the collapsible banner options and checking the condition
 * which evaluates if the next collapsible banner can be loaded.
 */
class AdCollapsableBannerLoader(val options: CollapsibleBannerOptions?) {
    val position: CollapsibleBannerOptions.CollapsiblePosition? = options?.position

    private var lastRequestTimeStamp: Long = 0

    fun canLoadCollapsibleBanner(): Boolean {
        val options = options ?: return false
        // Strictly greater: with minDelayInSeconds 30, more than 30000 ms must pass since the last
        // request. The initial 0 lets the first check pass.
        return Date().time - this.lastRequestTimeStamp > options.minDelayInSeconds * 1000
    }

    fun didRequestCollapsibleBanner() {
        lastRequestTimeStamp = Date().time
    }
}
