package com.taltator.addapptr

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import java.io.Serializable

/**
 * Used to configure items shown on debug (shake) screen.
 */
class AATKitDebugScreenConfiguration : Serializable {

    /**
     * [Drawable] which needs to be shown as logo on top of the screen.
     */
    @Transient
    var appLogoDrawable: Drawable? = null
        /**
         * Logo and title have private setters and are set only by a constructor.
         */
        private set

    /**
     * [DrawableRes] which needs to be shown as logo on top of the screen.
     */
    @DrawableRes
    var appLogoFromResources: Int? = null
        private set

    /**
     * Title to show at top of shake screen.
     */
    var title: String? = null
        private set

    /**
     * True if Bundle Id should be shown.
     */
    var showBundleId = true

    /**
     * True if information about test mode should be shown.
     */
    var showTestMode = true

    /**
     * True if loaded and loading ads should be shown.
     */
    var showLoadedAndLoadingAds = true

    /**
     * True if available networks should be shown.
     */
    var showAvailableNetworks = true

    /**
     * True if disabled networks should be shown.
     */
    var showDisabledNetworks = true

    /**
     * True if removed (not existing) networks should be shown.
     */
    var showRemovedNetworkSDKs = true
    /**
     * True if unsupported networks should be shown.
     */
    var showUnsupportedNetworks = true

    /**
     * True if extra sdks, not ad networks should be shown.
     */
    var showExtraSDKs = true

    /**
     * True if consent flags should be shown.
     */
    var showConsent = true

    /**
     * True if the advertising ID should be shown.
     */
    var showAdvertisingId = true

    /**
     * Alignment of the logo shown on top of the screen.
     */
    internal var logoAlignment = AATKitShakeScreenLogoAlignment.Left

    /**
     * True if the device type should be shown
     */
    var showDeviceType = true

    /**
     * Set an email address which can be used to share the debug screen details to it.
     */
    var shareEmail: String? = null

    /**
     * This constructor leaves appLogoFromResources null, so the instance carries only the Drawable
     * logo.
     */
    constructor(appLogo: Drawable?, title: String?) {
        this.appLogoDrawable = appLogo
        this.title = title
    }

    /**
     * This constructor leaves appLogoDrawable null, so the instance carries only the resource
     * logo.
     */
    constructor(@DrawableRes appLogo: Int, title: String?) {
        this.appLogoFromResources = appLogo
        this.title = title
    }

    /**
     * Callers outside the module cannot set logoAlignment, so it stays at its default of Left.
     */
    enum class AATKitShakeScreenLogoAlignment {
        Center,
        Left,
        Right
    }
}
