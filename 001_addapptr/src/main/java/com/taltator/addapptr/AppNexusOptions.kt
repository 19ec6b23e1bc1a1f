/*
 * Nothing here checks the values: a negative autoCloseTime, or both support flags on, is stored
 * exactly as given.
 */
package com.taltator.addapptr

/**
 * Options for Xandr (AppNexus) ads. Every value starts unset or off and can be changed after
 * construction.
 */
class AppNexusOptions {
    /**
     * Seconds after which a shown fullscreen ad closes by itself. Null (or zero) keeps it open
     * until the user closes it.
     */
    var autoCloseTime: Int? = null

    /**
     * Whether banners may be filled with native demand.
     */
    var supportNativeBanner: Boolean = false

    /**
     * Whether banners may be filled with video demand.
     */
    var supportVideoBanner: Boolean = false

    /**
     * Where a click on an ad opens its landing page.
     */
    var clickThroughAction: ClickThroughAction = ClickThroughAction.DEFAULT

    /**
     * DEFAULT is the starting value; the other two force the device browser or the browser built
     * into the SDK.
     */
    enum class ClickThroughAction {
        OPEN_DEVICE_BROWSER,
        OPEN_SDK_BROWSER,
        DEFAULT,
    }
}
