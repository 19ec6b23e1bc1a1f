/*
 * Shows the consent section of the shake debug screen as a bottom sheet. On creation it inflates
 * the layout once, puts the configured title and app logo into the left, right or center header
 * slot and hides the other two, then fills the message view with the HTML from
 * createConsentHtmlInfoObject. It then expands the sheet and sets the content view.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.databinding.AatkitDebugShakeDialogBinding
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo

class AATKitDebugShakeConsentDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {
    /**
     * Holds the inflated layout; binding unwraps it with !!, so binding must only be read after
     * onCreate has set this.
     */
    private var _binding: AatkitDebugShakeDialogBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflating only when null keeps the same view tree if onCreate runs again on this
        // instance.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogBinding.inflate(LayoutInflater.from(context))
        }

        // initializations
        when (configuration?.logoAlignment) {
            // Each alignment hides the other two logo containers and writes the title into its own
            // header; a null configuration or alignment takes the null branch and leaves all three
            // slots as the layout defines them.
            AATKitDebugScreenConfiguration.AATKitShakeScreenLogoAlignment.Left -> {
                binding.logoRight.visibility = View.GONE
                binding.logoCenter.visibility = View.GONE
                binding.headerLeft.text = configuration?.title
                // The drawable takes precedence: let returns Unit, never null, so the fallback to
                // appLogoFromResources runs only when appLogoDrawable is null.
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

        setHtmlText(binding.debugDialogMessage, createConsentHtmlInfoObject())

        // Opens the sheet fully expanded rather than at its peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        setContentView(binding.root)
    }
}
