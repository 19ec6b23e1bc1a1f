package com.taltator.addapptr

/**
 * Creates a new instance of [FeedAdOptions]; unset values use the defaults
 */
class FeedAdOptions(shutterColor: Int? = null, disableSpinner: Boolean = false) {

    /**
     * The ARGB color to use as a shutter behind a Feed Ad.
     * If unset, default color is used.
     */
    var shutterColor: Int? = shutterColor

    /**
     * Disable Feed Ad spinner/preloader.
     *
     * If unset, false is assumed.
     */
    var disableSpinner: Boolean = disableSpinner
}
