/*
 * Shows the list of placements in a bottom-sheet dialog. onCreate inflates the view binding once
 * and makes the sheet open at full screen height when shown. It then writes the configured title
 * and logo into the header slot chosen by the logo alignment, hiding the other two slots. Finally
 * it fills a vertical RecyclerView through AATKitDebugShakeAdapter and sets the binding root as
 * the content view. Tapping a name row opens AATKitDebugShakePlacementInfoDialog for that row's
 * placement, with the same configuration and debug info passed on.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogWithRecyclerViewBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.AATKitDebugShakeAdapter
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel

internal class AATKitDebugShakePlacementsDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo
) :
    AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    private var _binding: AatkitDebugShakeDialogWithRecyclerViewBinding? = null
    /**
     * Throws NullPointerException if read before onCreate has assigned _binding.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflates only on the first onCreate, so a later call reuses the same view tree.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogWithRecyclerViewBinding.inflate(LayoutInflater.from(context))
        }

        // Stretch the bottom sheet to the full screen height
        setOnShowListener {
            // R here is the Material library's R, so this looks up the bottom sheet's own
            // container. If that view is not found, the sheet keeps its default size.
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val layoutParams = bottomSheet.layoutParams
                layoutParams?.let { it.height = WindowManager.LayoutParams.MATCH_PARENT }
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // A peek height equal to the display height makes the sheet open fully expanded
                // rather than at a partial peek.
                behavior.peekHeight = bottomSheet.resources.displayMetrics.heightPixels
            }
        }

        // If there is no configuration, the null branch runs: all three header slots stay visible
        // and no title or logo is set.
        when (configuration?.logoAlignment) {
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Center -> {
                binding.logoRight.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerCenter.text = configuration!!.title
                // A drawable takes precedence over a resource id. If both are null, the image view
                // keeps whatever its layout defines.
                if (configuration!!.appLogoDrawable != null) {
                    binding.appLogoCenter.setImageDrawable(configuration!!.appLogoDrawable)
                } else if (configuration!!.appLogoFromResources != null) {
                    binding.appLogoCenter.setImageResource(configuration!!.appLogoFromResources!!)
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE
                binding.headerLeft.text = configuration!!.title
                if (configuration!!.appLogoDrawable != null) {
                    binding.appLogoLeft.setImageDrawable(configuration!!.appLogoDrawable)
                } else if (configuration!!.appLogoFromResources != null) {
                    binding.appLogoLeft.setImageResource(configuration!!.appLogoFromResources!!)
                }
            }
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Right -> {
                binding.logoCenter.visibility = View.GONE
                binding.logoLeft.visibility = View.GONE
                binding.headerRight.text = configuration!!.title
                if (configuration!!.appLogoDrawable != null) {
                    binding.appLogoRight.setImageDrawable(configuration!!.appLogoDrawable)
                } else if (configuration!!.appLogoFromResources != null) {
                    binding.appLogoRight.setImageResource(configuration!!.appLogoFromResources!!)
                }
            }
            null -> {}
        }

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager

        binding.recyclerView.adapter = AATKitDebugShakeAdapter().apply {
            this.onItemClick = {
                if (it != RecyclerView.NO_POSITION) {
                    val item = items[it]
                    // Only name rows open the detail dialog; taps on any other item kind are
                    // ignored.
                    if(item is TextViewModel) {
                        AATKitDebugShakePlacementInfoDialog(
                            context,
                            configuration,
                            debugInfoObject,
                            item.placement
                        ).show()
                    }
                }
            }

            // Notification is skipped because this runs inside apply, before the adapter is
            // attached to the RecyclerView.
            this.setItemList(createPlacementsList(), false)
        }

        // Called after the header and list are filled, so the dialog shows the fully prepared view
        // tree.
        setContentView(binding.root)

    }
}
