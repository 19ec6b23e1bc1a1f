/*
 * Connects a Google Mobile Ads mediation native request to an AATKit native placement.
 * loadNativeAdMapper parses the configuration, initializes AATKit when needed, creates the
 * placement, attaches a listener and calls reload. When onHaveAd fires, the native ad data is
 * read, and the image and icon bitmaps are downloaded on a background thread. On the main thread
 * these become BitmapDrawables inside an AddapptrNativeAdMapper, which is passed to onSuccess.
 * Both downloads must succeed; otherwise failure is reported. Later open and close events go to
 * the callback that onSuccess returned.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.NativeAdMapper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.NativePlacementListener
import com.taltator.addapptr.Placement

import java.io.InputStream
import java.net.URL

class AddapptrEventNativeAd : BaseAdapter() {
    private var placement : NativeAdPlacement? = null

    private var loadCallback: MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback>? = null
    /**
     * Null until a mapper has been delivered, so earlier placement events are dropped.
     */
    private var listener: MediationNativeAdCallback? = null

    companion object {
        val TAG: String = "AddapptrEventNativeAd"
    }

    override fun loadNativeAdMapper(adConfiguration: MediationNativeAdConfiguration, callback: MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback>) {
        loadCallback = callback
        when (val configParams: AATKitAdmobAdapter.ParseParameterResult = AATKitAdmobAdapter.parseConfiguration(adConfiguration)) {
            is AATKitAdmobAdapter.ParseParameterResult.Parameter -> {
                AATKitAdmobAdapter.initializeIfNeeded(configParams)

                val placementName = AATKitAdmobAdapter.getPlacementName(configParams, "Native")
                placement = AATKit.createNativeAdPlacement(placementName, true)
                // The context's resources are captured here because BitmapDrawable needs them
                // later on the main thread.
                placement?.listener = createAATKitListener(adConfiguration.context.resources)
                // A null placement counts as a successful reload; only an explicit false from
                // reload is reported as a failure.
                val reloadWasSuccess = placement?.reload() ?: true
                if (!reloadWasSuccess) {
                    callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Reload call failed", "addapptr.com"))
                }
            }
            is AATKitAdmobAdapter.ParseParameterResult.Error -> {
                callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, configParams.message, "addapptr.com"))
            }
        }
    }

    private fun createAATKitListener(resources: Resources): NativePlacementListener {
        return object : NativePlacementListener {
            override fun onPauseForAd(placement: Placement) {
                listener?.onAdOpened()
                listener?.onAdLeftApplication()
            }

            override fun onResumeAfterAd(placement: Placement) {
                listener?.onAdClosed()
            }

            override fun onHaveAd(placement: Placement) {
                // This reads the adapter's field rather than the callback's parameter; if the
                // field is null, no result is reported at all.
                this@AddapptrEventNativeAd.placement?.let { nativePlacement ->
                    val nativeAdData = nativePlacement.getNativeAd()
                    // When getNativeAd returns null, neither success nor failure is reported to
                    // the load callback.
                    nativeAdData?.let {
                        data ->
                        Thread {
                            // The image and icon load one after the other, and both must be
                            // non-null for the ad to succeed.
                            val imageBitmap = loadBitmap(data.imageUrl ?: "")
                            val iconBitmap = loadBitmap(data.iconUrl ?: "")
                            if (imageBitmap != null && iconBitmap != null) {
                                // The drawables and the mapper are built, and onSuccess is called,
                                // on the main thread through a Handler bound to the main looper.
                                val handler = Handler(Looper.getMainLooper())
                                handler.post {
                                    val image = BitmapDrawable(resources, imageBitmap)
                                    val icon = BitmapDrawable(resources, iconBitmap)
                                    val mapper = AddapptrNativeAdMapper(nativePlacement, data, image, icon)
                                    listener = loadCallback?.onSuccess(mapper)
                                }
                            } else {
                                 Log.e(TAG, "Error loading bitmap - bitmap is null!")
                                 // Unlike the success path, this failure is reported directly from
                                 // the background thread.
                                 loadCallback?.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "AATKit couldn't load images", "addapptr.com"))
                            }

                        } .start()
                    }
                }
            }

            override fun onNoAd(placement: Placement) {
                loadCallback?.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "AATKit couldn't load ad", "addapptr.com"))
            }
        }
    }

    /**
     * Returns null when the URL cannot be parsed or opened, when any other Exception is thrown, or
     * when BitmapFactory cannot decode the stream.
     */
    private fun loadBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val inputStream: InputStream = URL(url).openStream()
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (t: Exception) {
            bitmap = null
            Log.e(TAG, "Decoding bitmap failed!")
        }

        return bitmap
    }
}
