/*
 * Holds one optional options object per supported ad network; every field defaults to null and
 * stays mutable, so callers fill in only the networks they configure.
 */
package com.taltator.addapptr

class AATKitAdNetworkOptions(
    var appNexusOptions: AppNexusOptions? = null,

    var feedAdOptions: FeedAdOptions? = null,

    var adMobOptions: AdMobOptions? = null,

    var dfpOptions: DFPOptions? = null,

    var superAwesomeOptions: SuperAwesomeOptions? = null,

    var graviteRTBOptions: GraviteRTBOptions? = null,

    var displayIOBanner : DisplayIOOptions? = null,

    var metaBiddingOptions: MetaBiddingOptions? = null
)
