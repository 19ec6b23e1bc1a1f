/*
 * Decides, per ad network, whether missing TCF v2 consent should block it. The init block builds
 * the network-to-vendor-id table and the default stop set once. reconfigure then reads the stored
 * consent and records which mapped networks lack it, and shouldSkipNetwork combines that record
 * with the stop set and the enable flag. Each public method synchronizes on the object, so a check
 * never sees a half-done reconfigure. Until reconfigure runs, or while skipping is off (the
 * default), no network is skipped.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.consent.TCF2ConsentReader
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation

import java.util.EnumMap
import java.util.HashSet

/**
 * TCF v2 module can be used to block adapters from ad requests if lack of TCF v2 consent has been determined. Requires
 * a set of networks which must have consent in order to continue. A network is skipped when rule skipping is enabled,
 * it belongs to the stop set and the user has not consented to purpose 1 or to the network's vendor.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object TCF2NetworkStopList {
    private val networkVendorIdMap: MutableMap<AdNetwork, Int> = EnumMap(AdNetwork::class.java)
    /**
     * Nullable: after setStopSet(null), the `== true` test in shouldSkipNetwork fails, so no
     * network is skipped.
     */
    private var stopSet: MutableSet<AdNetwork>? = null
    private val networksWithoutConsent = HashSet<AdNetwork>()
    private var ruleSkippingEnabled: Boolean = false

    init {
        // Must be assigned before the add calls, since stopSet?.add does nothing while the set is
        // still null.
        stopSet = HashSet()
        add(AdNetwork.ADMOB, 755, true)
        add(AdNetwork.ADMOBBIDDING, 755, true)
        add(AdNetwork.RTB2, 755, true)
        add(AdNetwork.AMAZONHB, 793, true)
        add(AdNetwork.APPNEXUS, 32, true)
        add(AdNetwork.CRITEOSDK, 91, true)
        add(AdNetwork.DFP, 755, true)
        add(AdNetwork.DFPDIRECT, 755, true)
        add(AdNetwork.INMOBI, 333, true)
        add(AdNetwork.OGURY, 31, true)
        add(AdNetwork.PUBNATIVE, 512, true)
        add(AdNetwork.SMAATO, 82, true)
        add(AdNetwork.TEADS, 132, true)
        // Smart entries get a vendor id, so their consent is tracked, but they stay out of the
        // default stop set and are skipped only if a later setStopSet includes them.
        add(AdNetwork.SMARTAD, 45, false)
        add(AdNetwork.SMARTADSERVERDIRECT, 45, false)
        add(AdNetwork.YOC, 154, true)
        add(AdNetwork.FEEDAD, 781, true)
        add(AdNetwork.TAPPX, 628, true)
        add(AdNetwork.MINTEGRAL, 867, true)
    }

    private fun add(network: AdNetwork, vendorId: Int, inDefaultStopSet: Boolean) {
        networkVendorIdMap[network] = vendorId
        if (inDefaultStopSet) {
            stopSet?.add(network)
        }
    }

    @Synchronized
    fun reconfigure(context: Context) {
        // Cleared first so results from an earlier call never linger, and no network is marked
        // when the stored consent is not version 2.
        networksWithoutConsent.clear()
        if (ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            val reader = TCF2ConsentReader(context)

            // Only networks in the vendor map are checked; a network absent from it is never
            // marked.
            for ((key, vendorId) in networkVendorIdMap) {
                if (!reader.consentForPurpose(1) || !reader.consentForVendor(vendorId)) {
                    networksWithoutConsent.add(key)
                }
            }
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(
                    TCF2NetworkStopList::class.java,
                    "Reconfigured, networks without consent: $networksWithoutConsent"
                )
            )
        }
    }

    @Synchronized
    fun shouldSkipNetwork(network: AdNetwork): Boolean {
        // Example: with skipping enabled, ADMOB in the default set and consentForVendor(755) false
        // at the last reconfigure, this returns true.
        return ruleSkippingEnabled && stopSet?.contains(network) == true && networksWithoutConsent.contains(network)
    }

    @Synchronized
    fun setStopSet(stopSet: Set<AdNetwork>?) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(TCF2NetworkStopList::class.java, "Setting new stop set:$stopSet")
            )
        }
        // toMutableSet makes a new set, so later changes to the caller's set do not reach this
        // one.
        this.stopSet = stopSet?.toMutableSet()
    }

    @Synchronized
    fun setRuleSkippingEnabled(ruleSkippingEnabled: Boolean) {
        this.ruleSkippingEnabled = ruleSkippingEnabled
    }
}
