/*
 * Shows the creative history of one placement as a vertical list in a bottom sheet that opens at
 * full screen height. onCreate inflates the binding, registers a show listener that resizes the
 * sheet, and fills the header from the configuration's logo alignment. It then gives the
 * RecyclerView a linear layout manager and an adapter fed with the list that
 * createPlacementFromPlacementDebugInfo builds from placementDebugInfo, and sets the bound root as
 * content last. The placement info dialog's history button opens it, passing along its own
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogWithRecyclerViewBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.AATKitDebugShakeAdapter
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel

internal class AATKitDebugShakePlacementCreativeHistoryDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo,
    private val placementDebugInfo: PlacementDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    private var _binding: AatkitDebugShakeDialogWithRecyclerViewBinding? = null
    /**
     * Throws if read before onCreate has inflated _binding.
     */
    private val binding get() = _binding!!

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogWithRecyclerViewBinding.inflate(LayoutInflater.from(context))
        }
        // Runs each time the dialog is shown, when the Material bottom sheet container exists. It
        // finds that container by the library's design_bottom_sheet id, stretches it to
        // MATCH_PARENT and sets the peek height to the display height. For example, on a display
        // 2400 pixels tall the peek height becomes 2400, so the first position is already fully
        // open. If the container is not found, nothing changes.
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
        // Follows the same header rule as the libraries dialog: only the slot for the chosen
        // alignment stays, a drawable is preferred over a resource id, and a null configuration or
        // alignment leaves the header untouched.
        when (configuration?.logoAlignment) {
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE
                binding.headerLeft.text = configuration!!.title
                when {
                    configuration!!.appLogoDrawable != null ->
                        binding.appLogoLeft.setImageDrawable(configuration!!.appLogoDrawable)
                    configuration!!.appLogoFromResources != null -> binding.appLogoLeft.setImageResource(
                        configuration!!.appLogoFromResources!!
                    )
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerRight.text = configuration!!.title
                when {
                    configuration!!.appLogoDrawable != null ->
                        binding.appLogoRight.setImageDrawable(configuration!!.appLogoDrawable)
                    configuration!!.appLogoFromResources != null -> binding.appLogoRight.setImageResource(
                        configuration!!.appLogoFromResources!!
                    )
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

        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = AATKitDebugShakeAdapter().apply {
            // Clicks report an adapter position; NO_POSITION is skipped because it is not a valid
            // index into items.
            onItemClick = { position: Int ->
                if (position != RecyclerView.NO_POSITION) {
                    val item = items[position]
                    if (item is TextViewModel) {
                        // clicks on text items currently trigger no action
                    }
                }
            }

            // apply runs before the assignment above, so the list is already in the adapter when
            // it is attached to the RecyclerView.
            setItemList(createPlacementFromPlacementDebugInfo(placementDebugInfo))
        }
        setContentView(binding.root)
    }
}
