/*
 * Lists the ad networks the SDK knows, each with a display name and capability flags that internal
 * code reads through accessor functions. Only the SDK flag must be given: precise impression and
 * collapsible banner support default to false, while ILRD reporting defaults to true.
 */
package com.taltator.addapptr

@Suppress("unused")
enum class AdNetwork(
    private val displayName: String,
    private val requiresSDK: Boolean,
    private val supportsPreciseImpression: Boolean = false,
    private val canLoadCollapsibleBanner: Boolean = false,
    private val shouldReportILRD: Boolean = true,
) {
    /**
     * ADMOB, RTB2, DFP and DFPDIRECT are the only entries that turn on precise impressions and
     * collapsible banners.
     */
    ADMOB("Admob", true, supportsPreciseImpression = true, canLoadCollapsibleBanner = true),
    RTB2("AdX", true, supportsPreciseImpression = true, canLoadCollapsibleBanner = true),
    AMAZONHB("Amazon HB", false),
    APPLOVIN("Applovin", true),
    APPLOVINMAX("Applovin MAX", true),
    APPNEXUS("Xandr", true),
    CRITEOSDK("Criteo SDK", true),
    DFP("Google AdManager", true, supportsPreciseImpression = true, canLoadCollapsibleBanner = true),
    /**
     * DFPDIRECT and SMARTADSERVERDIRECT are the only entries that opt out of ILRD reporting; every
     * other network reports it.
     */
    DFPDIRECT("Google AdManager (Direct)", true, supportsPreciseImpression = true, canLoadCollapsibleBanner = true, shouldReportILRD = false),
    EMPTY("Empty", false),
    FACEBOOK("Meta", true),
    FEEDAD("FeedAd", true),
    GRAVITERTB("Gravite RTB", true),
    HUAWEI("Huawei", false),
    INMOBI("Inmobi", true),
    IRONSOURCENEW("ironSource (New)", true),
    KIDOZ("Kidoz", false),
    MINTEGRAL("Mintegral", true),
    OGURY("Ogury", false),
    PUBNATIVE("Verve", true),
    SMAATO("smaato", true),
    SMARTAD("Equativ", true),
    SMARTADSERVERDIRECT("Equativ (Direct)", true, shouldReportILRD = false),
    TAPPX("Tappx", true),
    TEADS("Teads", false),
    UNITY("unityAds", true),
    YOC("YOC", false),
    VUNGLE2("Vungle", true),
    SUPERAWESOME("SuperAwesome", false),
    ADMOBBIDDING("AdmobBidding", false),
    DISPLAYIO("Display.io", false),
    METABIDDING("Meta Bidding", true),
    MOLOCOBIDDING("Moloco Bidding", true),
    VUNGLEBIDDING("Vungle Bidding", true);

    /**
     * Combines both names, e.g. ADMOB prints as "Admob (ADMOB)".
     */
    override fun toString(): String = "$displayName (${name})"

    internal fun requiresSDK(): Boolean = requiresSDK

    internal fun supportsPreciseImpression(): Boolean = supportsPreciseImpression

    internal fun canLoadCollapsibleBanner(): Boolean = canLoadCollapsibleBanner

    internal fun shouldReportILRD(): Boolean = shouldReportILRD
}
