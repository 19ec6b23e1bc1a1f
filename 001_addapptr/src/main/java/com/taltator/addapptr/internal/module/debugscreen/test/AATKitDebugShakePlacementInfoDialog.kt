/*
 * Shows a summary of one placement in a bottom sheet: its name, type, reload interval, ad quality
 * flag, loaded and last shown network names, and whether a new ad is loading. onCreate inflates
 * the binding, registers a show listener that opens the sheet at full screen height, and fills the
 * header by logo alignment. It then copies the placementDebugInfo fields into text views, wires
 * the history button and sets the bound root as content last. The history button opens
 * AATKitDebugShakePlacementCreativeHistoryDialog for the same placement, with this dialog's
 * configuration and debug info.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugShakePlacementInfoBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

internal class AATKitDebugShakePlacementInfoDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo,
    private val placementDebugInfo: PlacementDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    private var _binding: AatkitDebugShakePlacementInfoBinding? = null
    /**
     * Throws if read before onCreate has inflated _binding, so every view access below depends on
     * the inflation step.
     */
    private val binding get() = _binding!!

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (_binding == null) {
            _binding = AatkitDebugShakePlacementInfoBinding.inflate(LayoutInflater.from(context))
        }
        // When the dialog is shown, it finds the Material sheet container by design_bottom_sheet,
        // sets its height to MATCH_PARENT and sets the peek height to the display height in
        // pixels, so the sheet opens fully rather than half way. A missing container leaves the
        // sheet unchanged.
        this.setOnShowListener {
            val bottomSheet = this.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let { sheet ->
                sheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                val bottomSheetBehavior = BottomSheetBehavior.from(sheet)
                bottomSheetBehavior.apply {
                    peekHeight = sheet.resources.displayMetrics.heightPixels
                }
            }
        }
        // Keeps only the header slot for the chosen alignment, preferring a drawable logo over a
        // resource id. A null configuration or alignment skips all header changes.
        when (configuration?.logoAlignment) {
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE
                binding.headerLeft.text = configuration!!.title
                when {
                    configuration!!.appLogoDrawable != null ->
                        binding.appLogoLeft.setImageDrawable(configuration!!.appLogoDrawable)
                    configuration!!.appLogoFromResources != null ->
                        binding.appLogoLeft.setImageResource(configuration!!.appLogoFromResources!!)
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerRight.text = configuration!!.title
                when {
                    configuration!!.appLogoDrawable != null ->
                        binding.appLogoRight.setImageDrawable(configuration!!.appLogoDrawable)
                    configuration!!.appLogoFromResources != null ->
                        binding.appLogoRight.setImageResource(configuration!!.appLogoFromResources!!)
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Center -> {
                binding.logoRight.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerCenter.text = configuration!!.title
                when {
                    configuration!!.appLogoDrawable != null ->
                        binding.appLogoCenter.setImageDrawable(configuration!!.appLogoDrawable)
                    configuration!!.appLogoFromResources != null ->
                        binding.appLogoCenter.setImageResource(configuration!!.appLogoFromResources!!)
                }
            }
            null -> {
            }
        }

        binding.placementNameText.text = placementDebugInfo.placementName
        binding.placementTypeText.text = placementDebugInfo.placementType
        // An interval of 0 hides the whole interval row, meaning the label, value and divider. Any
        // other value, such as 30, is shown as its plain number text.
        if (placementDebugInfo.bannerAutoReloadInterval != 0L) {
            binding.placementIntervalText.text = placementDebugInfo.bannerAutoReloadInterval.toString()
        } else {
            binding.placementInterval.visibility = View.GONE
            binding.placementIntervalText.visibility = View.GONE
            binding.placementIntervalDivider.visibility= View.GONE
        }
        // The flags are shown as the text true or false through toString.
        binding.placementAdqualityText.text = placementDebugInfo.isAdQualityActive.toString()
        binding.placementLoadedAdsText.text = placementDebugInfo.loadedAdsNetworkName
        // The network names are made selectable so they can be copied out of the dialog.
        binding.placementLoadedAdsText.setTextIsSelectable(true)
        binding.placementIsLoadingNewAdText.text = placementDebugInfo.isLoadingNewAd.toString()
        binding.placementLastShownAdText.text = placementDebugInfo.lastShownAdNetworkName
        binding.placementLastShownAdText.setTextIsSelectable(true)

        val placementHistory = placementDebugInfo.placementHistory

        // With a null or empty history, the button is hidden and gets no listener. Otherwise each
        // click creates and shows a new history dialog for this placement.
        if (placementHistory.isNullOrEmpty()) {
            binding.buttonCreativesHostory.visibility = View.GONE
        } else {
            binding.buttonCreativesHostory.setOnClickListener {
                AATKitDebugShakePlacementCreativeHistoryDialog(
                    context,
                    configuration,
                    debugInfoObject,
                    placementDebugInfo
                ).show()
            }
        }
        // The content is set only after every view has been filled.
        setContentView(binding.root)
    }
}
