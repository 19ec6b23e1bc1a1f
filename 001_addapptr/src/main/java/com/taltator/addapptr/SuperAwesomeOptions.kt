/*
 * Holds per-format settings for banners, interstitials and rewarded videos, each in a nullable
 * slot on the outer class so that a format can be left unconfigured. The three option classes
 * share four fields through NetworkOptions. The interstitial and rewarded classes also add
 * orientation and close-button state through InterstitialNetworkOption, and RewardedVideoOptions
 * adds three more flags of its own. Each option class can be built empty and then changed through
 * its mutable properties, or filled in one call through its secondary constructor.
 */
package com.taltator.addapptr

import android.graphics.drawable.Drawable

/**
 * All three slots are mutable and nullable, so a format's options can be replaced or cleared after
 * the outer object is built.
 */
class SuperAwesomeOptions(
    var bannerOptions: BannerOptions?,
    var interstitialAdOptions: InterstitialAdOptions?,
    var rewardedVideoOptionsOptions: RewardedVideoOptions?,
) {
    /**
     * Only the interstitial and rewarded option types carry this value, and both default to
     * ENABLED.
     */
    enum class CloseButtonState {
        ENABLED,
        ENABLED_NO_DELAY,
        DISABLED,
    }

    /**
     * ANY is the default in both option types that carry an orientation.
     */
    enum class Orientation {
        ANY,
        PORTRAIT,
        LANDSCAPE,
    }

    /**
     * A bare BannerOptions() call resolves to the empty primary constructor, because Kotlin
     * prefers the overload that needs no default arguments. Both paths give the same values, since
     * the defaults match. Only the transparency flag defaults to true.
     */
    class BannerOptions() : NetworkOptions {
        override var parentalGateEnabled: Boolean? = false
        override var bumperPageEnabled: Boolean? = false
        override var bumperPageCustomAppName: String? = null
        override var bumperPageLogo: Drawable? = null
        var isBackgroundTransparent: Boolean? = true

        /**
         * The body runs after this() has applied the property initializers, so each argument
         * overwrites its default. The gate and bumper-page parameters are non-null here, but the
         * properties still accept null through their setters.
         */
        constructor(
            parentalGateEnabled: Boolean = false,
            bumperPageEnabled: Boolean = false,
            bumperPageCustomAppName: String? = null,
            bumperPageLogo: Drawable? = null,
            isBackgroundTransparent: Boolean? = true
        ) : this() {
            this.parentalGateEnabled = parentalGateEnabled
            this.bumperPageEnabled = bumperPageEnabled
            this.bumperPageCustomAppName = bumperPageCustomAppName
            this.bumperPageLogo = bumperPageLogo
            this.isBackgroundTransparent = isBackgroundTransparent
        }
    }

    /**
     * Has the same shared fields as BannerOptions, plus orientation and close-button state, but no
     * transparency flag.
     */
    class InterstitialAdOptions() : InterstitialNetworkOption {
        override var parentalGateEnabled: Boolean? = false
        override var bumperPageEnabled: Boolean? = false
        override var bumperPageCustomAppName: String? = null
        override var bumperPageLogo: Drawable? = null
        override var orientation: Orientation? = SuperAwesomeOptions.Orientation.ANY
        override var closeButtonState: SuperAwesomeOptions.CloseButtonState? = SuperAwesomeOptions.CloseButtonState.ENABLED

        constructor(
            parentalGateEnabled: Boolean = false,
            bumperPageEnabled: Boolean = false,
            bumperPageCustomAppName: String? = null,
            bumperPageLogo: Drawable? = null,
            orientation: Orientation? = SuperAwesomeOptions.Orientation.ANY,
            closeButtonState: SuperAwesomeOptions.CloseButtonState? = SuperAwesomeOptions.CloseButtonState.ENABLED,
        ) : this() {
            this.parentalGateEnabled = parentalGateEnabled
            this.bumperPageEnabled = bumperPageEnabled
            this.bumperPageCustomAppName = bumperPageCustomAppName
            this.bumperPageLogo = bumperPageLogo
            this.orientation = orientation
            this.closeButtonState = closeButtonState
        }
    }

    /**
     * Is a superset of InterstitialAdOptions. Its three extra flags belong to no interface, so
     * code holding an InterstitialNetworkOption has to cast to reach them.
     */
    class RewardedVideoOptions() : InterstitialNetworkOption {
        override var parentalGateEnabled: Boolean? = false
        override var bumperPageEnabled: Boolean? = false
        override var bumperPageCustomAppName: String? = null
        override var bumperPageLogo: Drawable? = null
        override var orientation: Orientation? = SuperAwesomeOptions.Orientation.ANY
        override var closeButtonState: SuperAwesomeOptions.CloseButtonState? = SuperAwesomeOptions.CloseButtonState.ENABLED
        var closeButtonAtEnd: Boolean? = false
        var smallClickEnabled: Boolean? = false
        var closeButtonWarningEnabled: Boolean? = false

        /**
         * Unlike the banner and interstitial constructors, this one accepts null for
         * parentalGateEnabled and bumperPageEnabled, while the three rewarded-only flags must be
         * non-null.
         */
        constructor(
            parentalGateEnabled: Boolean? = false,
            bumperPageEnabled: Boolean? = false,
            bumperPageCustomAppName: String? = null,
            bumperPageLogo: Drawable? = null,
            orientation: Orientation? = SuperAwesomeOptions.Orientation.ANY,
            closeButtonState: SuperAwesomeOptions.CloseButtonState? = SuperAwesomeOptions.CloseButtonState.ENABLED,
            closeButtonAtEnd: Boolean = false,
            smallClickEnabled: Boolean = false,
            closeButtonWarningEnabled: Boolean = false,
        ) : this() {
            this.parentalGateEnabled = parentalGateEnabled
            this.bumperPageEnabled = bumperPageEnabled
            this.bumperPageCustomAppName = bumperPageCustomAppName
            this.bumperPageLogo = bumperPageLogo
            this.orientation = orientation
            this.closeButtonState = closeButtonState
            this.closeButtonAtEnd = closeButtonAtEnd
            this.smallClickEnabled = smallClickEnabled
            this.closeButtonWarningEnabled = closeButtonWarningEnabled
        }
    }

    /**
     * Is the common surface of all three option types. Every member is nullable, so a null can
     * reach readers through any setter.
     */
    interface NetworkOptions {
        var parentalGateEnabled: Boolean?
        var bumperPageEnabled: Boolean?
        var bumperPageCustomAppName: String?
        var bumperPageLogo: Drawable?
    }

    /**
     * Adds the members that only the interstitial and rewarded types implement; BannerOptions does
     * not implement this interface.
     */
    interface InterstitialNetworkOption : NetworkOptions {
        var orientation: SuperAwesomeOptions.Orientation?
        var closeButtonState: SuperAwesomeOptions.CloseButtonState?
    }
}
