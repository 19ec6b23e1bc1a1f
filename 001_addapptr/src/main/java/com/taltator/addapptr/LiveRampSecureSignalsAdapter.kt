/*
 * Answers Google Mobile Ads RTB signal requests with the LiveRamp envelope held by
 * LiveRampManager. initialize needs no setup and reports success right away. collectSignals reads
 * the envelope fresh on each call, so an envelope that arrives later is used at the next
 * collection. It prefers the Google envelope, falls back to the primary one, and fails with its
 * own error domain and code when neither exists. Both version getters return one VersionInfo,
 * parsed once in the companion.
 */
package com.taltator.addapptr

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.rtb.RtbAdapter
import com.google.android.gms.ads.mediation.rtb.RtbSignalData
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks
import com.taltator.addapptr.internal.module.LiveRampManager
import com.taltator.addapptr.internal.module.Logger

/**
 * Provides the current LiveRamp envelope to Google Ad Manager/AdMob as a secure signal.
 *
 * {@scope liveRamp}
 */
class LiveRampSecureSignalsAdapter : RtbAdapter() {
    private companion object {
        // Parsed from the AATKit version string; missing or invalid parts become 0.
        val AATKIT_VERSION_INFO =
            "3.18.2".split(".").let {
                VersionInfo(
                    it.getOrNull(0)?.toIntOrNull() ?: 0,
                    it.getOrNull(1)?.toIntOrNull() ?: 0,
                    it.getOrNull(2)?.toIntOrNull() ?: 0,
                )
            }
        /**
         * These become the domain and code of the AdError the SDK receives when no envelope is
         * available.
         */
        const val ERROR_DOMAIN = "com.taltator.addapptr"
        const val ERROR_CODE_NO_ENVELOPE = 1
    }

    override fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        configurations: MutableList<MediationConfiguration>,
    ) {
        // The message is only formatted when DEBUG logging is enabled.
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(
                Log.DEBUG,
                Logger.formatMessage(this, "LiveRamp secure signals adapter initialized by the Google Mobile Ads SDK"),
            )
        }
        callback.onInitializationSucceeded()
    }

    override fun collectSignals(
        data: RtbSignalData,
        callback: SignalCallbacks,
    ) {
        // Null when the manager holds no envelope; this is not cached here.
        val envelope = LiveRampManager.getEnvelope()
        // The primary envelope is sent only when googleEnvelope is null.
        val signal = envelope?.googleEnvelope ?: envelope?.envelope
        if (signal != null) {
            // Used only in the log text; the signal sent is the same string chosen above.
            val envelopeType = if (envelope?.googleEnvelope != null) "Google (27)" else "primary (19)"
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        this,
                        "Passing the $envelopeType LiveRamp envelope to Google Ad Manager as secure signal",
                    ),
                )
            }
            callback.onSuccess(signal)
        } else {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        this,
                        "No LiveRamp envelope available for Google Ad Manager secure signal collection",
                    ),
                )
            }
            // Reported through onFailure rather than as an empty success, so the SDK gets no empty
            // signal.
            callback.onFailure(AdError(ERROR_CODE_NO_ENVELOPE, "No LiveRamp envelope available", ERROR_DOMAIN))
        }
    }

    override fun getVersionInfo(): VersionInfo = AATKIT_VERSION_INFO

    /**
     * Returns the same AATKit-derived value as getVersionInfo, not a version read from another
     * SDK.
     */
    override fun getSDKVersionInfo(): VersionInfo = AATKIT_VERSION_INFO
}
