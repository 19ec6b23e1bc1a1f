// Stand-in for the Moloco SDK's Moloco entry point: only the members this project calls.
package com.moloco.sdk.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.moloco.sdk.publisher.init.MolocoInitParams

/**
 * Initialisation, bid tokens and ad creation. Every answer is posted on the main looper and
 * decided from the input: an empty app key fails initialisation; creating an ad before a
 * successful initialisation or with an empty ad unit id fails.
 */
object Moloco {
    private val main = Handler(Looper.getMainLooper())

    @Volatile
    private var appKey: String? = null

    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun isInitialized(): Boolean = appKey != null

    @JvmStatic
    fun initialize(initParams: MolocoInitParams, listener: (MolocoInitStatus) -> Unit) {
        main.post {
            val key = initParams.appKey
            if (key.isNullOrBlank()) {
                listener(MolocoInitStatus(Initialization.FAILURE, "Invalid app key"))
            } else {
                appContext = initParams.context?.applicationContext ?: initParams.context
                appKey = key
                listener(MolocoInitStatus(Initialization.SUCCESS, "Initialized"))
            }
        }
    }

    @JvmStatic
    fun getBidToken(mediationInfo: MediationInfo, context: Context, listener: MolocoBidTokenListener) {
        main.post {
            val key = appKey
            if (key == null) {
                listener.onBidTokenResult("", MolocoAdError.ErrorType.SDK_INIT_ERROR)
            } else {
                // The token is built from the app key and mediation name rather than generated,
                // unlike the Moloco SDK, which returns an opaque bidding token.
                listener.onBidTokenResult("moloco-bid-token:" + key + ":" + mediationInfo.name, null)
            }
        }
    }

    @JvmStatic
    fun createBanner(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermark: String?,
        callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(adUnitId, callback) { context -> Banner(context, adUnitId, 320, 50) }

    @JvmStatic
    fun createBannerTablet(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermark: String?,
        callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(adUnitId, callback) { context -> Banner(context, adUnitId, 728, 90) }

    @JvmStatic
    fun createMREC(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermark: String?,
        callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(adUnitId, callback) { context -> Banner(context, adUnitId, 300, 250) }

    @JvmStatic
    fun createInterstitial(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermark: String?,
        callback: (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(adUnitId, callback) { InterstitialAd(adUnitId) }

    @JvmStatic
    fun createRewardedInterstitial(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermark: String?,
        callback: (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(adUnitId, callback) { RewardedInterstitialAd(adUnitId) }

    private fun <T> create(
        adUnitId: String,
        callback: (T?, MolocoAdError.AdCreateError?) -> Unit,
        factory: (Context) -> T,
    ) {
        main.post {
            val context = appContext
            when {
                appKey == null || context == null ->
                    callback(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED)
                adUnitId.isBlank() ->
                    callback(null, MolocoAdError.AdCreateError.INVALID_AD_UNIT_ID)
                else -> callback(factory(context), null)
            }
        }
    }
}
