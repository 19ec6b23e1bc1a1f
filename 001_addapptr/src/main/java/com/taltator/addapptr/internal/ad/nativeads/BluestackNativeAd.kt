/*
 * Loads a Bluestack native ad through MNGAdsFactory and passes its text fields, badge image and
 * click events on to the shared NativeAd base. loadInternal splits the network key, initialises
 * the SDK through BluestackHelper and starts an asynchronous load. The native listener later
 * stores the loaded MNGNativeObject and builds the badge ImageView before reporting success, so
 * the getters and isReady return data only after that callback. attachToLayout relies on that
 * stored object to register views, and unloadInternal releases the factory and the object and
 * clears all three fields.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.MNGNativeObject
import com.mngads.listener.MNGClickListener
import com.mngads.listener.MNGNativeListener
import com.mngads.views.MAdvertiseNativeContainer

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class BluestackNativeAd : NativeAd() {

    /**
     * Kept so unloadInternal can release it; it is assigned only after BluestackHelper.initialize
     * succeeds.
     */
    private var mngAdsNativeAdsFactory: MNGAdsFactory? = null
    private var mngNativeObject: MNGNativeObject? = null
    /**
     * Built from the loaded object's badge bitmap in nativeObjectDidLoad and returned by
     * getBrandingLogo.
     */
    private var bluestackBrandingLogo: ImageView? = null

    override fun getTitle(): String? {
        return mngNativeObject?.title
    }

    override fun getDescription(): String? {
        return mngNativeObject?.body
    }

    override fun getCallToAction(): String? {
        return mngNativeObject?.callToAction
    }

    override fun getImageUrl(): String? {
        return null
    }

    override fun getIconUrl(): String? {
        return null
    }

    override fun getAdvertiser(): String? {
        return mngNativeObject?.socialContext
    }

    // adId is expected as "appId:placementId"
    override fun loadInternal(
        activity: Activity,
        adId: String
    ): Boolean {
        // Example: "123:456" gives appId "123" and placementId "456"; "123" alone yields one part
        // and takes the failure branch, and any parts after the second are ignored.
        val arguments = adId.split(Regex(":"))
        return if (arguments.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        BluestackNativeAd::class.java,
                        "Not enough arguments for Bluestack config! Check your network key configuration."
                    )
                )
            }
            // Every failure path both notifies the listener and returns false, so the caller sees
            // the failure either way.
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            false
        } else {
            val appId = arguments[0]
            val placementId = arguments[1]

            try {
                // Returns false when another appId was already used in this process.
                if (!BluestackHelper.initialize(activity, appId)) {
                    notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                    return false
                }

                // Example: appId "123" and placementId "456" give "/123/456".
                val bluestackPlacementId = String.format("/%s/%s", appId, placementId)
                mngAdsNativeAdsFactory = MNGAdsFactory(activity).also {
                    it.placementId = bluestackPlacementId
                    it.setNativeListener(createMngNativeListener())
                    it.setClickListener(createMngClickListener())

                    // targetingInformation comes from the base class; the preference is null when
                    // there is neither location nor targeting data.
                    val mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation)
                    it.loadNative(mngPreference)
                }
                // True only means the request was started; the outcome arrives later through the
                // native listener.
                true
            } catch (e: Exception) {
                notifyListenerThatAdFailedToLoad(e.message)
                false
            }
        }
    }

    override fun unloadInternal() {
        super.unloadInternal()

        mngAdsNativeAdsFactory?.releaseMemory()
        mngAdsNativeAdsFactory = null

        mngNativeObject?.destroy()
        mngNativeObject = null

        bluestackBrandingLogo = null
    }

    override fun getBrandingLogo(): View? {
        return bluestackBrandingLogo
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)

        // Registration needs a MAdvertiseNativeContainer layout, a ViewGroup main image and an
        // ImageView icon; with any other combination only an error is logged and no views are
        // registered.
        if (layout is MAdvertiseNativeContainer && mainImageView is ViewGroup && iconView is ImageView) {
            mngNativeObject?.registerViewForInteraction(
                layout,
                mainImageView,
                iconView,
                ctaView
            )
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        this,
                        "Failed to attach Bluestack Native Ad to layout. Passed views do not match Bluestack requirements."
                    )
                )
            }
        }
    }

    private fun createMngNativeListener(): MNGNativeListener {
        return object : MNGNativeListener {
            override fun nativeObjectDidLoad(ad: MNGNativeObject) {
                // activity is the base-class property here, not a parameter of this callback.
                bluestackBrandingLogo = ImageView(activity)
                bluestackBrandingLogo!!.setImageBitmap(ad.badge)

                // Stored before notifying, so listeners that check isReady on load see true.
                mngNativeObject = ad

                notifyListenerThatAdWasLoaded()
            }

            override fun nativeObjectDidFail(exception: Exception) {
                notifyListenerThatAdFailedToLoad(exception.localizedMessage)
            }
        }
    }

    private fun createMngClickListener(): MNGClickListener {
        return MNGClickListener {
            // Listeners are told to pause before they receive the click.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    /**
     * This ad never reports itself as expired.
     */
    override fun isExpired(): Boolean {
        return false
    }

    override fun isReady(): Boolean {
        return mngNativeObject != null
    }
}
