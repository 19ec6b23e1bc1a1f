/*
 * Holds a read-only snapshot of SDK debug state: test identifiers, consent details, per-placement
 * info, ad networks grouped into four status lists, extra SDK names, device type and advertising
 * ID.
 */
package com.taltator.addapptr.internal.module.debugscreen

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ConsentImplementation
import java.io.Serializable

/**
 * Java serialization of this object also writes every field, so the PlacementDebugInfo and
 * AdNetwork elements, ConsentStringVersion and the list objects passed in must be serializable, or
 * writing throws NotSerializableException.
 */
class AATKitDebugInfo(
    val testBundleId: String?,
    val testId: Int?,
    val consentType: String?,
    val consentStringVersion: ConsentImplementation.ConsentStringVersion?,
    val usedConsent: String?,
    val placementDebugInfo: List<PlacementDebugInfo>,
    val availableAdNetworks: List<AdNetwork>,
    val disabledAdNetworks: List<AdNetwork>,
    val removedAdNetworks: List<AdNetwork>,
    val unsupportedAdNetworks: List<AdNetwork>,
    val extraSDKs: List<String>,
    val deviceType: String,
    val advertisingId: String?
) : Serializable
