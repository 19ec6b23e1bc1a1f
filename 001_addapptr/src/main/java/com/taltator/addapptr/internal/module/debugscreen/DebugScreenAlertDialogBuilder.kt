/*
 * Builds the AATKit debug-screen dialog. It inflates a layout with left, right and center header
 * areas and keeps only the area chosen by the configuration's logo alignment; with no
 * configuration, all three are hidden. It then turns the debug info into an HTML summary whose
 * sections are each gated by a configuration flag, and renders that summary into the message view.
 * The Close button reads the "do not show again" checkbox and calls the supplied callback before
 * cancelling the dialog.
 */
package com.taltator.addapptr.internal.module.debugscreen

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.http.AdRequestParams

/**
 * Builds the dialog at construction time. A null configuration shows every section of the summary
 * and hides every logo area. The lint suppression covers the repeated lookups of the same
 * container ids in different alignment branches.
 */
@SuppressLint("CutPasteId")
internal class DebugScreenAlertDialogBuilder(
    activity: Activity,
    private val configuration: AATKitDebugScreenConfiguration?,
    private val debugInfoObject: AATKitDebugInfo,
    disableDebugScreen: () -> Unit,
) :
    AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert) {

    /**
     * The layout is inflated without a parent because the builder attaches it as the dialog's
     * content view.
     */
    init {
        val inflater = activity.layoutInflater
        val view: View = inflater.inflate(R.layout.aatkit_debug_dialog, null)
        this.setView(view)
        if (this.configuration != null) {
            // Each alignment hides the two other containers. It then writes the title and logo
            // into the header and image view belonging to the chosen side only.
            when (this.configuration.logoAlignment) {
                AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                    val rightIconContainer: ConstraintLayout =
                        view.findViewById(R.id.logo_right)
                    rightIconContainer.visibility = View.GONE
                    val centerIconContainer: ConstraintLayout =
                        view.findViewById(R.id.logo_center)
                    centerIconContainer.visibility = View.GONE
                    val headerText: TextView = view.findViewById(R.id.header_left)
                    headerText.text = this.configuration.title
                    val iconContainer: ConstraintLayout = view.findViewById(R.id.logo_left)
                    val appLogo: ImageView = iconContainer.findViewById(R.id.app_logo_left)
                    // A drawable takes precedence over a resource id. If neither is set, the logo
                    // view keeps whatever the layout defines.
                    if (this.configuration.appLogoDrawable != null) {
                        appLogo.setImageDrawable(this.configuration.appLogoDrawable)
                    } else if (this.configuration.appLogoFromResources != null) {
                        appLogo.setImageResource(this.configuration.appLogoFromResources!!)
                    }
                }
                AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Right -> {
                    val leftIconContainer: ConstraintLayout =
                        view.findViewById(R.id.logo_left)
                    leftIconContainer.visibility = View.GONE
                    val centerIconContainer: ConstraintLayout =
                        view.findViewById(R.id.logo_center)
                    centerIconContainer.visibility = View.GONE
                    val headerText: TextView = view.findViewById(R.id.header_right)
                    headerText.text = this.configuration.title
                    val iconContainer: ConstraintLayout = view.findViewById(R.id.logo_right)
                    val appLogo: ImageView = iconContainer.findViewById(R.id.app_logo_right)
                    if (this.configuration.appLogoDrawable != null) {
                        appLogo.setImageDrawable(this.configuration.appLogoDrawable)
                    } else if (this.configuration.appLogoFromResources != null) {
                        appLogo.setImageResource(this.configuration.appLogoFromResources!!)
                    }
                }
                AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Center -> {
                    val leftIconContainer: ConstraintLayout = view.findViewById(R.id.logo_left)
                    leftIconContainer.visibility = View.GONE
                    val rightIconContainer: ConstraintLayout =
                        view.findViewById(R.id.logo_right)
                    rightIconContainer.visibility = View.GONE
                    val headerText: TextView = view.findViewById(R.id.header_center)
                    headerText.text = this.configuration.title
                    val iconContainer: ConstraintLayout =
                        view.findViewById(R.id.logo_center)
                    val appLogo: ImageView = iconContainer.findViewById(R.id.app_logo_center)
                    if (this.configuration.appLogoDrawable != null) {
                        appLogo.setImageDrawable(this.configuration.appLogoDrawable)
                    } else if (this.configuration.appLogoFromResources != null) {
                        appLogo.setImageResource(this.configuration.appLogoFromResources!!)
                    }
                }
            }
        } else {
            val leftIconContainer: ConstraintLayout =
                view.findViewById(R.id.logo_left)
            leftIconContainer.visibility = View.GONE
            val rightIconContainer: ConstraintLayout =
                view.findViewById(R.id.logo_right)
            rightIconContainer.visibility = View.GONE
            val centerIconContainer: ConstraintLayout =
                view.findViewById(R.id.logo_center)
            centerIconContainer.visibility = View.GONE
        }

        val messageView = view.findViewById<TextView>(R.id.debugDialogMessage)
        createHtmlFromDebugInfoObject(messageView)

        // The checkbox is read when the button is clicked rather than at build time, so the state
        // the user left it in is what counts.
        this.setNeutralButton("Close") { dialog, which ->
            // disable debug screen on demand
            val checkbox = view.findViewById<CheckBox>(R.id.doNotShowAgainCheckbox)!!
            if (checkbox.isChecked) {
                disableDebugScreen()
            }
            dialog.cancel()
        }
    }

    /**
     * Appends one HTML fragment per enabled section, each ending in a line break. It then wraps
     * the result in a document and sets it on the given view.
     */
    private fun createHtmlFromDebugInfoObject(textView: TextView) {

        val msg = StringBuilder()
        msg.append("<b>AATKit Version: </b>").append(Version.FULL_NAME).append("<br>")
        // Each section follows the same rule: it is shown when there is no configuration or when
        // its flag is on.
        if (this.configuration == null || this.configuration.showBundleId) {
            msg.append("<b>App ID: </b>").append(AdRequestParams.getAppID()).append("<br>")
        }
        if (this.configuration == null || this.configuration.showTestMode) {
            // A test bundle wins over a test id. A null or zero test id counts as live mode. For
            // example, a null bundle with testId 0 prints "Live Mode", while testId 42 prints
            // "Using test ID: 42".
            if (debugInfoObject.testBundleId != null) {
                msg.append("<b>Using test bundle: </b>").append(debugInfoObject.testBundleId)
                    .append("<br>")
            } else if (debugInfoObject.testId == null || debugInfoObject.testId == 0) {
                msg.append("<b>Live Mode</b><br>")
            } else {
                msg.append("<b>Using test ID: </b>").append(debugInfoObject.testId).append("<br>")
            }
        }
        if (this.configuration == null || this.configuration.showConsent) {
            // With a null consent type this prints "null". Otherwise it prints the type followed
            // by the consent in use, as "type: consent".
            msg.append("<b>Consent: </b>")
                .append(debugInfoObject.consentType?.let { "$it: ${debugInfoObject.usedConsent}" } ?: "null")
                .append("<br><br>")
        }

        if (this.configuration == null || this.configuration.showLoadedAndLoadingAds) {
            msg.append("<b>Currently loaded ads: </b><br>")
            // Each placement prints its name and loading state unconditionally. Empty, zero or
            // null fields are left out.
            for (p in debugInfoObject.placementDebugInfo) {
                if (p.placementType.isNotEmpty()) {
                    msg.append("Placement: ").append(p.placementType).append("<br>")
                }
                msg.append("\t Placement Name: ").append(p.placementName).append("<br>")
                p.activeFrequencyCapping?.let {
                    msg.append("\t Active Frequency Capping: ")
                        .append(DebugScreenHelper.describeFrequencyCapping(it).replace("\n", "<br>"))
                        .append("<br>")
                }
                if (p.bannerAutoReloadInterval != 0L) {
                    msg.append("\t Banner AutoReload Interval: ")
                        .append(p.bannerAutoReloadInterval).append("<br>")
                }
                // The remaining time is shown only alongside a nonzero initial delay.
                if (p.initialDelay != 0L) {
                    msg.append("\t InitialDelay: ").append(p.initialDelay).append("<br>")
                    msg.append("\t\t RemainingTime: ").append(p.remainingTime).append("<br>")
                }
                if (p.loadedAdsNetworkName.isNotEmpty()) {
                    msg.append("\t LoadedAdNetworkName: ").append(p.loadedAdsNetworkName)
                        .append("<br>")
                }
                msg.append("\t IsLoadingNewAd: ").append(p.isLoadingNewAd).append("<br>")
                if (!p.lastShownAdNetworkName.isNullOrEmpty()) {
                    msg.append("\t LastShownAdNetworkName: ").append(p.lastShownAdNetworkName)
                        .append("<br>")
                }
                if (!p.adsAttachedToLayout.isNullOrEmpty()) {
                    msg.append("\t Ads attached to layout: ").append(
                        p.adsAttachedToLayout.joinToString { abstractAd -> abstractAd.config.network.name }
                    ).append("<br>")
                }
            }
        }
        // Each network list is skipped when it is empty as well as when its flag is off, so a
        // header never appears without entries.
        if ((this.configuration == null || this.configuration.showAvailableNetworks) && debugInfoObject.availableAdNetworks.isNotEmpty()) {
            msg.append("<br><b>Available networks:</b><br>")
            for (s in debugInfoObject.availableAdNetworks) {
                msg.append(s.toString()).append("<br>")
            }
        }
        if ((this.configuration == null || this.configuration.showDisabledNetworks) && debugInfoObject.disabledAdNetworks.isNotEmpty()) {
            msg.append("<br><b>Networks disabled from code:</b><br>")
            for (s in debugInfoObject.disabledAdNetworks) {
                msg.append(s.toString()).append("<br>")
            }
        }
        if ((this.configuration == null || this.configuration.showRemovedNetworkSDKs) && debugInfoObject.removedAdNetworks.isNotEmpty()) {
            msg.append("<br><b>Networks with removed SDKs:</b><br>")
            for (s in debugInfoObject.removedAdNetworks) {
                msg.append(s.toString()).append("<br>")
            }
        }
        if ((this.configuration == null || this.configuration.showUnsupportedNetworks) && debugInfoObject.unsupportedAdNetworks.isNotEmpty()) {
            msg.append("<br><b>Networks not supported on this device:</b><br>")
            for (s in debugInfoObject.unsupportedAdNetworks) {
                msg.append(s.toString()).append("<br>")
            }
        }
        if ((this.configuration == null || this.configuration.showExtraSDKs) && debugInfoObject.extraSDKs.isNotEmpty()) {
            msg.append("<br><b>Extra SDKs:</b><br>")
            for (sdk in debugInfoObject.extraSDKs) {
                msg.append(sdk).append("<br>")
            }
        }
        if (this.configuration == null || this.configuration.showAdvertisingId) {
            // A null advertising id is shown as "Unavailable".
            msg.append("<br><b>Advertising ID: </b>")
                .append(debugInfoObject.advertisingId ?: "Unavailable")
        }
        if (this.configuration == null || this.configuration.showDeviceType) {
            msg.append("<br><b>Device type: </b>")
                .append(debugInfoObject.deviceType)
        }

        // Wraps the fragments in an XML header and an html/body element before parsing.
        val dialog_message =
            (xmlHeader + "<html><body>"
                    + msg
                    + "</body></html>")

        // API 24 and above use the flags-based overload with compact mode. Older versions fall
        // back to the overload without flags. Both calls pass no image getter or tag handler.
        textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For 24 and above API level
            Html.fromHtml(dialog_message,
                Html.FROM_HTML_MODE_COMPACT, null, null)
        } else {
            Html.fromHtml(dialog_message,null,null)
        }

        // Selectable text lets the user copy values such as the app id or advertising id from the
        // dialog.
        textView.setTextIsSelectable(true)
    }

    companion object {
        /**
         * Prepended to the HTML built in createHtmlFromDebugInfoObject.
         */
        private const val xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
    }
}
