/*
 * Builds the text shown in a bottom-sheet debug dialog from an AATKitDebugInfo snapshot and an
 * optional screen configuration. Each create...HtmlInfoObject method fills a new StringBuilder
 * with an HTML fragment, adding a section only when its configuration flag is true, so a null
 * configuration leaves only the always-present version lines. A fragment reaches the screen
 * through setHtmlText, which wraps it in a document and parses it into a selectable Spanned. The
 * two list builders instead turn placements and their history into item models for a list view.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.DebugScreenHelper
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.ItemModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.PlacementDebugInfoViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel

/**
 * Open so subclasses can supply the views and call the protected builders; the sheet is styled
 * with AATKitAppBottomSheetDialogTheme.
 */
open class AATKitDebugShakeBaseDialog(
    context: Context,
    val configuration: AATKitDebugScreenConfiguration?,
    val debugInfoObject: AATKitDebugInfo
) : BottomSheetDialog(
    context, R.style.AATKitAppBottomSheetDialogTheme
) {

    /**
     * Parses the fragment through createHtmlFromTest and makes the text selectable so it can be
     * copied from the dialog.
     */
    protected fun setHtmlText(textView: TextView, debugInfo: StringBuilder) {
        textView.text = createHtmlFromTest(debugInfo)
        textView.setTextIsSelectable(true)
    }

    protected fun createHtmlFromTest(text: StringBuilder): Spanned {
        // Wraps the fragment in an XML declaration and html/body tags so the parser receives a
        // full document rather than a bare fragment.
        val updatedText =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<html><body>$text</body></html>"
        // From API 24 the overload with a mode flag is used, and compact mode separates block
        // elements with single line breaks; older devices use the form without flags, and both
        // pass no image getter or tag handler.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(updatedText, Html.FROM_HTML_MODE_COMPACT, null, null)
        } else {
            Html.fromHtml(updatedText, null, null)
        }
    }

    /**
     * Shared header: the version lines always, then the app ID and test mode when their flags are
     * set.
     */
    protected fun createBaseHtmlInfoObject(): StringBuilder {
        val debugInfo = StringBuilder()
        debugInfo.append("<b>AATKit Version: </b>").append(Version.FULL_NAME).append("<br>")
        debugInfo.append("<b>Android Version: </b>").append(Build.VERSION.SDK_INT).append("<br>")
        // configuration is nullable, so comparing with true treats a missing configuration as
        // every flag being off.
        if (configuration?.showBundleId == true) {
            debugInfo.append("<b>App ID: </b>").append(AdRequestParams.getAppID()).append("<br>")
        }
        if (configuration?.showTestMode == true) {
            // A non-null test bundle ID takes precedence; otherwise a test ID of null or 0 is
            // reported as live mode, and any other value, for example 154, prints "Using test ID:
            // 154".
            if (debugInfoObject.testBundleId != null) {
                debugInfo.append("<b>Using test bundle: </b>").append(debugInfoObject.testBundleId)
                    .append("<br>")
            } else if (debugInfoObject.testId == 0 || debugInfoObject.testId == null) {
                debugInfo.append("<b>Live Mode</b><br>")
            } else {
                debugInfo.append("<b>Using test ID: </b>")
                    .append(debugInfoObject.testId)
                    .append("<br>")
            }
        }
        return debugInfo
    }

    protected fun createInfoObjectWithBase(infoObject: StringBuilder): StringBuilder {
        val debugInfo = StringBuilder()
        // The shared header comes first and a blank line separates it from the caller's section.
        debugInfo.append(createBaseHtmlInfoObject())
        debugInfo.append("<br>")
        debugInfo.append(infoObject)
        return debugInfo
    }

    /**
     * Header for the home section: the same lines as createBaseHtmlInfoObject plus, when
     * configured, the advertising ID and the device type.
     */
    protected fun createHomeHtmlInfoObject(): StringBuilder {
        val debugInfo = StringBuilder()
        debugInfo.append("<b>AATKit Version: </b>").append(Version.FULL_NAME).append("<br>")
        debugInfo.append("<b>Android Version: </b>").append(Build.VERSION.SDK_INT).append("<br>")
        if (configuration?.showBundleId == true) {
            debugInfo.append("<b>App ID: </b>").append(AdRequestParams.getAppID()).append("<br>")
        }
        if (configuration?.showTestMode == true) {
            if (debugInfoObject.testBundleId != null) {
                debugInfo.append("<b>Using test bundle: </b>").append(debugInfoObject.testBundleId)
                    .append("<br>")
            } else if (debugInfoObject.testId == 0 || debugInfoObject.testId == null) {
                debugInfo.append("<b>Live Mode</b><br>")
            } else {
                debugInfo.append("<b>Using test ID: </b>")
                    .append(debugInfoObject.testId)
                    .append("<br>")
            }
        }
        if (configuration?.showAdvertisingId == true) {
            debugInfo.append("<b>Advertising ID: </b>")
                .append(debugInfoObject.advertisingId ?: "Unavailable")
                .append("<br>")
        }
        if (configuration?.showDeviceType == true) {
            // Device type is the last line and is appended without a trailing break.
            debugInfo.append("<b>Device type: </b>")
                .append(debugInfoObject.deviceType)
        }

        return debugInfo
    }

    /**
     * Writes up to five network groups, each only when its flag is true and its collection is
     * non-empty; every group except the available networks starts with an extra break to leave a
     * gap above its heading.
     */
    protected fun createLibrariesHtmlInfoObject(): StringBuilder {
        val debugInfo = StringBuilder()
        if (configuration?.showAvailableNetworks == true && debugInfoObject.availableAdNetworks.isNotEmpty()
        ) {
            debugInfo.append("<b>Available networks:</b><br>")
            for (network in debugInfoObject.availableAdNetworks) {
                // Each entry is rendered with its toString, one per line.
                debugInfo.append(network.toString()).append("<br>")
            }
        }
        if (configuration?.showDisabledNetworks == true && debugInfoObject.disabledAdNetworks.isNotEmpty()) {
            debugInfo.append("<br><b>Networks disabled from code:</b><br>")
            for (network in debugInfoObject.disabledAdNetworks) {
                debugInfo.append(network.toString()).append("<br>")
            }
        }
        if (configuration?.showRemovedNetworkSDKs == true && debugInfoObject.removedAdNetworks.isNotEmpty()) {
            debugInfo.append("<br><b>Networks with removed SDKs:</b><br>")
            for (network in debugInfoObject.removedAdNetworks) {
                debugInfo.append(network.toString()).append("<br>")
            }
        }
        if (configuration?.showUnsupportedNetworks == true && debugInfoObject.unsupportedAdNetworks.isNotEmpty()) {
            debugInfo.append("<br><b>Networks not supported on this device:</b><br>")
            for (network in debugInfoObject.unsupportedAdNetworks) {
                debugInfo.append(network.toString()).append("<br>")
            }
        }
        if (configuration?.showExtraSDKs == true && debugInfoObject.extraSDKs.isNotEmpty()) {
            debugInfo.append("<br><b>Extra SDKs:</b><br>")
            for (sdk in debugInfoObject.extraSDKs) {
                debugInfo.append(sdk).append("<br>")
            }
        }

        return debugInfo
    }


    /**
     * The three consent lines appear together or not at all under showConsent, and a null value
     * prints as the literal text null.
     */
    protected fun createConsentHtmlInfoObject(): StringBuilder {
        val debugInfo = StringBuilder()
        if (configuration?.showConsent == true) {
            debugInfo.append("<b>Consent type: </b>")
                .append(debugInfoObject.consentType ?: "null")
                .append("<br>")
            debugInfo.append("<b>Used CMP: </b>")
                .append(debugInfoObject.usedConsent ?: "null")
                .append("<br>")
            debugInfo.append("<b>Consent string version: </b>")
                .append(debugInfoObject.consentStringVersion ?: "null")
                .append("<br>")
        }
        return debugInfo
    }

    /**
     * Lists every placement under one heading when showLoadedAndLoadingAds is set; for each
     * placement, optional fields are skipped when they are empty, null or zero.
     */
    protected fun createPlacementsHtmlInfoObject(): StringBuilder {
        val debugInfo = StringBuilder()
        if (configuration?.showLoadedAndLoadingAds == true) {
            debugInfo.append("<b>Currently loaded ads: </b><br>")

            debugInfoObject.placementDebugInfo.forEach { p ->
                if (p.placementType.isNotEmpty()) {
                    // The type line is left out when the type is an empty string, so that
                    // placement's block begins with its name.
                    debugInfo.append("Placement: ${p.placementType}<br>")
                }
                debugInfo.append("\t Placement Name: ${p.placementName}<br>")
                val activeFrequencyCapping = p.activeFrequencyCapping
                if (activeFrequencyCapping != null) {
                    // describeFrequencyCapping returns multi-line text, and its newlines become
                    // <br> because HTML parsing would otherwise fold them into spaces.
                    debugInfo.append(
                        "\t Active Frequency Capping: ${
                            DebugScreenHelper.describeFrequencyCapping(activeFrequencyCapping)
                                .replace(
                                    "\n", "<br>"
                                )
                        }<br>"
                    )
                }
                // A zero interval is treated as having no auto-reload to report, so the line is
                // omitted.
                if (p.bannerAutoReloadInterval != 0L) {
                    debugInfo.append("\t Banner AutoReload Interval: ${p.bannerAutoReloadInterval}<br>")
                }
                // Remaining time is shown only together with a non-zero initial delay; for
                // example, initialDelay 0 with remainingTime 5000 prints neither line.
                if (p.initialDelay != 0L) {
                    debugInfo.append("\t Initial delay: ${p.initialDelay}<br>")
                    debugInfo.append("\t\t Remaining time: ${p.remainingTime}<br>")
                }
                // The ad-quality and loading flags are printed for every placement, whether true
                // or false.
                debugInfo.append("\t Is ad quality enabled: ${p.isAdQualityActive}<br>")
                if (p.loadedAdsNetworkName.isNotEmpty()) {
                    debugInfo.append("\t Loaded ads: ${p.loadedAdsNetworkName}<br>")
                }
                debugInfo.append("\t Is loading new ad: ${p.isLoadingNewAd}<br>")
                val lastShownAdNetworkName = p.lastShownAdNetworkName
                // A null or empty last-shown network name is skipped.
                if (lastShownAdNetworkName != null && lastShownAdNetworkName.isNotEmpty()) {
                    debugInfo.append("\t Last shown ad network name: ${p.lastShownAdNetworkName}<br>")
                }
                val adsAttachedToLayout = p.adsAttachedToLayout
                if (adsAttachedToLayout != null) {
                    if (adsAttachedToLayout.isNotEmpty()) {
                        // Names come from each ad's configured network and are joined with the
                        // default comma-and-space separator, so two ads give "X, Y".
                        debugInfo.append("\t Ads attached to layout: ${adsAttachedToLayout.joinToString { it.config.network.name }}<br>")
                    }
                }
            }
        }

        return debugInfo
    }

    /**
     * Makes one TextViewModel per placement, labelled with its name and holding the full
     * PlacementDebugInfo, in the snapshot's order.
     */
    internal fun createPlacementsList(): List<ItemModel> {
        val list = arrayListOf<ItemModel>()

        debugInfoObject.placementDebugInfo.forEach { p ->
            list.add(TextViewModel(p.placementName, p))
        }
        return list
    }

    /**
     * Makes one PlacementDebugInfoViewModel per history entry, labelled with that entry's network
     * name; a null history gives an empty list.
     */
    internal fun createPlacementFromPlacementDebugInfo(placeDebugInfo: PlacementDebugInfo): ArrayList<ItemModel> {
        val list = arrayListOf<ItemModel>()
        placeDebugInfo.placementHistory?.forEach { placementInfo ->
            list.add(PlacementDebugInfoViewModel(placementInfo.networkName, placementInfo))
        }
        return list
    }
}
