/*
 * Builds the main shake debug screen, a full-height bottom sheet that opens the consent,
 * placements and third-party library dialogs and can email the collected debug data. onCreate
 * inflates the layout once, restores the device filter rules switch from shared preferences,
 * arranges the header by logo alignment and wires each button and switch. The filter rules flag is
 * persisted through SharedPreferencesHelper, while the debug log flag lives in the companion and
 * sets Logger.userSetLogLevel for the whole process. sendDebugInfoToEmail joins every HTML
 * section, attaches placement snapshots saved through MediaStore and hands the result to an email
 * app.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugHomeDialogBinding
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AATKitDebugShakeHomeDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo
) :
    AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {
    companion object {
        /**
         * Preferences key under which the filter rules switch state is stored as a boolean.
         */
        const val SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY =
            "aatkit_filter_rules_popup_presented_"

        /**
         * Shared by all instances; true sets Logger.userSetLogLevel to VERBOSE and false to
         * ASSERT, so the toggle changes the level process-wide, not just for this dialog.
         */
        var debugLogPopupPresented: Boolean = false
            set(value) {
                field = value
                if (value) {
                    Logger.userSetLogLevel = Log.VERBOSE
                } else {
                    Logger.userSetLogLevel = Log.ASSERT
                }
            }
    }

    /**
     * The getter reads the stored preference on every access and ignores the backing field, so the
     * state survives new dialog instances; the private setter updates both the field and the
     * preference.
     */
    private var filteredRulesPopupPresented: Boolean = false
        get() = SharedPreferencesHelper.read(
            SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY,
            defaultValue = false
        )
        private set(value) {
            field = value
            SharedPreferencesHelper.write(
                SHARED_PREFERENCES_FILTER_RULES_POPUP_PRESENTED_KEY,
                value
            )
        }

    private var _binding: AatkitDebugHomeDialogBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflates only once so a repeated onCreate reuses the same views.
        if (_binding == null) {
            _binding = AatkitDebugHomeDialogBinding.inflate(LayoutInflater.from(context))
        }

        // initializations
        binding.switchDeviceFilterRules.isChecked = filteredRulesPopupPresented

        // Stretch the bottom sheet to full height and peek at the whole screen once shown
        setOnShowListener {
            // R here is the Material library's R, whose design_bottom_sheet id names the sheet
            // container; its height is forced to MATCH_PARENT and its peek height set to the
            // display height so the sheet opens at full screen height.
            findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                it.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                val bottomSheetBehavior = BottomSheetBehavior.from(it)
                bottomSheetBehavior.peekHeight = it.resources.displayMetrics.heightPixels
            }
        }

        when (configuration?.logoAlignment) {
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE
                binding.headerLeft.text = configuration?.title
                // let returns Unit, so the resource id is used only when no drawable is
                // configured.
                configuration?.appLogoDrawable?.let {
                    binding.appLogoLeft.setImageDrawable(it)
                } ?: configuration?.appLogoFromResources?.let {
                    binding.appLogoLeft.setImageResource(it)
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerRight.text = configuration?.title
                configuration?.appLogoDrawable?.let {
                    binding.appLogoRight.setImageDrawable(it)
                } ?: configuration?.appLogoFromResources?.let {
                    binding.appLogoRight.setImageResource(it)
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Center -> {
                binding.logoRight.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerCenter.text = configuration?.title
                configuration?.appLogoDrawable?.let {
                    binding.appLogoCenter.setImageDrawable(it)
                } ?: configuration?.appLogoFromResources?.let {
                    binding.appLogoCenter.setImageResource(it)
                }
            }
            null -> {
                // Do nothing
            }
        }

        // Only an explicit false hides the consent button; with a null configuration the
        // comparison is null, not false, and the button stays visible.
        if (configuration?.showConsent == false) {
            binding.consentButton.visibility = View.GONE
        }

        setHtmlText(binding.debugDialogMessage, createHomeHtmlInfoObject())

        // Each section dialog is a new instance built from the same configuration and
        // debugInfoObject and shown on top of this one.
        binding.consentButton.setOnClickListener {
            val consentDialog =
                AATKitDebugShakeConsentDialog(context, configuration, debugInfoObject)
            consentDialog.show()
        }

        binding.placementButton.setOnClickListener {
            val placementsDialog =
                AATKitDebugShakePlacementsDialog(context, configuration, debugInfoObject)
            placementsDialog.show()
        }

        binding.thirdPartiesButton.setOnClickListener {
            val libraryDialog =
                AATKitDebugShakeLibrariesDialog(context, configuration, debugInfoObject)
            libraryDialog.show()
        }

        binding.shareToEmail.setOnClickListener {
            sendDebugInfoToEmail()
        }

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        // Assigns through the property setter, which persists the choice to shared preferences.
        binding.switchDeviceFilterRules.setOnCheckedChangeListener { _, isChecked ->
            filteredRulesPopupPresented = isChecked
        }

        // Assigns through the companion setter, which also changes the Logger level.
        binding.switchDebugLog.setOnCheckedChangeListener { _, isChecked ->
            debugLogPopupPresented = isChecked
        }

        setContentView(binding.root)
    }

    private fun sendDebugInfoToEmail() {
        // ACTION_SEND_MULTIPLE is needed because EXTRA_STREAM below carries a list of image URIs.
        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        emailIntent.setDataAndType(Uri.parse("mailto"), "text/html")
        // EXTRA_EMAIL expects an array of addresses, so the single configured address is wrapped
        // in one; it holds null when there is no configuration.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(configuration?.shareEmail))
        val dateFormatter =
            SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            "AATKit Shake Debug, ${debugInfoObject.advertisingId}, ${dateFormatter.format(Date())}"
        )

        // Sections are joined in a fixed order, base, home, placements, consent, libraries, then
        // converted once by createHtmlFromTest for EXTRA_TEXT.
        val emailHtmlTextBuilder = StringBuilder()
        emailHtmlTextBuilder.append(createBaseHtmlInfoObject())
        emailHtmlTextBuilder.append(createHomeHtmlInfoObject())
        emailHtmlTextBuilder.append(createPlacementsHtmlInfoObject())
        emailHtmlTextBuilder.append(createConsentHtmlInfoObject())
        emailHtmlTextBuilder.append(createLibrariesHtmlInfoObject())

        val imageUrisArrayList: ArrayList<Uri?> = arrayListOf()
        // Any exception in this block, including a null from insertImage assigned to the
        // String-typed imageUrl, leaves EXTRA_STREAM unset so no images are attached, but the
        // email is still sent.
        try {
            for (placement in debugInfoObject.placementDebugInfo) {
                // Each history entry's snapshot is saved to the device image store under a name
                // built from network name, time and key, for example name Foo, time 12 and key k
                // give Foo_12_k.jpg.
                placement.placementHistory?.forEach { historyInfo ->
                    val imageUrl: String = MediaStore.Images.Media.insertImage(
                        context.contentResolver,
                        historyInfo.snapshotBitmap,
                        "${historyInfo.networkName}_${historyInfo.networkTime}_${historyInfo.networkKey}.jpg",
                        null
                    )
                    imageUrisArrayList.add(Uri.parse(imageUrl))
                }
            }
            if (imageUrisArrayList.isNotEmpty()) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUrisArrayList)
            }
        } catch (error: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Error adding images to email"), error)
            }
            Toast.makeText(context, "Cannot attach creatives screenshots", Toast.LENGTH_SHORT)
                .show()
        }

        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Please find all shake debug information below \n ${
                createHtmlFromTest(
                    emailHtmlTextBuilder
                )
            }"
        )
        // startActivity throws when no app handles the intent; that case is logged and reported
        // with a toast instead of propagating.
        try {
            context.startActivity(emailIntent)
        } catch (error: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Error sending email"), error)
            }
            Toast.makeText(context, "Cannot find email client", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
