// Stand-in for Sourcepoint's CMP library SpConsentLib: only the members this project calls.
package com.sourcepoint.cmplibrary

import com.taltator.addapptr.stubs.TcfPreferences
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.GdprCampaignConsent
import com.sourcepoint.cmplibrary.model.exposed.GdprConsent
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import com.sourcepoint.cmplibrary.model.exposed.VendorGrant

/**
 * Built by `spConsentLibLazy { }`. All [SpClient] callbacks are posted on the main thread.
 *
 * - [loadMessage]: an invalid [SpConfig] (see [SpConfig.isValid]) fails through [SpClient.onError]; with
 *   TCF values already stored in the app's default shared preferences it reports them through
 *   [SpClient.onConsentReady] and [SpClient.onSpFinished]; otherwise it hands a plain consent message
 *   view ("Accept all" / "Reject all") to [SpClient.onUIReady].
 * - [loadPrivacyManager]: a blank privacy manager id fails through [SpClient.onError]; otherwise a
 *   message view goes to [SpClient.onUIReady].
 * - [showView] adds the view over the activity's content; the user's answer (a tap, or [acceptAll] /
 *   [rejectAll] from a test or example) runs [SpClient.onAction], stores the IAB TCF values, then
 *   [SpClient.onUIFinished], [SpClient.onConsentReady] and [SpClient.onSpFinished].
 */
class SpConsentLib internal constructor(
    private val activity: Activity,
    private val spClient: SpClient,
    private val spConfig: SpConfig
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadMessage() {
        mainHandler.post {
            if (!spConfig.isValid) {
                spClient.onError(IllegalArgumentException("Invalid configuration: $spConfig"))
            } else if (TcfPreferences.hasStoredConsent(activity)) {
                val consents = storedConsents()
                spClient.onConsentReady(consents)
                spClient.onSpFinished(consents)
            } else {
                spClient.onUIReady(messageView("We and our partners use your data for ads and measurement."))
            }
        }
    }

    /**
     * pmTab is ignored and the same plain two-button message is shown, whereas Sourcepoint's
     * library loads the privacy manager pmId from its servers and opens it on pmTab.
     */
    fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType) {
        mainHandler.post {
            when {
                !spConfig.isValid -> spClient.onError(IllegalArgumentException("Invalid configuration: $spConfig"))
                pmId.isBlank() -> spClient.onError(IllegalArgumentException("Invalid privacy manager id: '$pmId'"))
                campaignType !in spConfig.campaigns ->
                    spClient.onError(IllegalArgumentException("Campaign $campaignType is not configured"))
                else -> spClient.onUIReady(messageView("Privacy settings: choose whether we and our partners may use your data."))
            }
        }
    }

    fun showView(view: View) {
        runOnMain {
            if (view.parent == null) {
                activity.addContentView(
                    view,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
            synchronized(lock) { shown = this to view }
        }
    }

    fun removeView(view: View) {
        runOnMain {
            (view.parent as? ViewGroup)?.removeView(view)
            synchronized(lock) {
                if (shown?.second === view) shown = null
            }
        }
    }

    /**
     * The text is always English, whatever spConfig.messageLanguage holds, whereas Sourcepoint's
     * library shows the property's message in that language.
     */
    private fun messageView(text: String): View {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(0xFFFFFFFF.toInt())
        layout.addView(TextView(activity).apply { this.text = text })
        layout.addView(Button(activity).apply {
            this.text = "Accept all"
            setOnClickListener { answer(layout, true) }
        })
        layout.addView(Button(activity).apply {
            this.text = "Reject all"
            setOnClickListener { answer(layout, false) }
        })
        return layout
    }

    private fun answer(view: View, acceptAll: Boolean) {
        synchronized(lock) {
            if (shown?.second !== view) return
            shown = null
        }
        val action = spClient.onAction(view, ConsentAction(CampaignType.GDPR, acceptAll))
        TcfPreferences.store(activity, action.acceptAll, CMP_ID)
        val consents = storedConsents()
        spClient.onUIFinished(view)
        spClient.onConsentReady(consents)
        spClient.onSpFinished(consents)
    }

    private fun storedConsents(): SPConsents {
        val vendorConsents = TcfPreferences.stored(activity, TcfPreferences.VENDOR_CONSENTS) ?: ""
        val grants = vendorConsents.withIndex().associate { (index, bit) -> (index + 1).toString() to VendorGrant(bit == '1') }
        val tcString = TcfPreferences.stored(activity, TcfPreferences.TC_STRING)
        return SPConsents(GdprCampaignConsent(GdprConsent(tcString, grants)))
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    companion object {
        private const val CMP_ID = 3
        private val lock = Any()
        private var shown: Pair<SpConsentLib, View>? = null

        /** Answers the message view being shown with "accept all"; false if none is shown. */
        @JvmStatic
        fun acceptAll(): Boolean = answerShown(true)

        /** Answers the message view being shown with "reject all"; false if none is shown. */
        @JvmStatic
        fun rejectAll(): Boolean = answerShown(false)

        private fun answerShown(acceptAll: Boolean): Boolean {
            val (lib, view) = synchronized(lock) { shown } ?: return false
            lib.runOnMain { lib.answer(view, acceptAll) }
            return true
        }
    }
}
