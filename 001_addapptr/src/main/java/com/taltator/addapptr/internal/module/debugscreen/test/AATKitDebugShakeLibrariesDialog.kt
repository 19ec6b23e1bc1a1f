/*
 * Builds a bottom-sheet dialog that shows the libraries info as HTML text under an optional
 * header. onCreate inflates the view binding, fills one header slot chosen by the configuration's
 * logo alignment, passes the text from the inherited createLibrariesHtmlInfoObject to setHtmlText,
 * expands the sheet, and only then sets the bound root as content. The binding has to be inflated
 * before any header view is touched, because the binding getter throws while it is null.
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

internal class AATKitDebugShakeLibrariesDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfoObject: AATKitDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfoObject) {

    /**
     * Holds the inflated layout and stays null until onCreate runs; binding reads it with !!, so
     * any access before inflation throws a NullPointerException.
     */
    private var _binding: AatkitDebugShakeDialogBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates only once, so a repeated onCreate on this instance reuses the same views; no
        // parent is passed, and the root gets its layout params when it becomes the content view.
        if (_binding == null) {
            _binding = AatkitDebugShakeDialogBinding.inflate(LayoutInflater.from(context))
        }
        // Keeps only the slot for the chosen alignment and hides the other two. For Left,
        // logoRight and logoCenter go GONE and the title goes into headerLeft. A drawable takes
        // precedence over a resource id, and with neither, the logo image stays as the layout
        // defines it. A null configuration or alignment reaches the empty null branch and changes
        // nothing.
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

        val textView = binding.debugDialogMessage
        setHtmlText(textView, createLibrariesHtmlInfoObject())

        // Sets the inherited behavior to expanded before the content is attached, so the sheet
        // opens fully instead of at its peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        setContentView(binding.root)
    }
}
