package com.taltator.addapptr

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import com.taltator.addapptr.internal.module.Utils

@SuppressLint("ViewConstructor")
open class FixedSizeFrameLayout(
        context: Context,
        width: Int,
        height: Int,
        dimensionsInPixels: Boolean
) : FrameLayout(context) {
    private val myWidth: Int
    private val myHeight: Int

    init {
        // Sizes given in dp are converted to pixels. A zero size skips the conversion and stays 0.
        if (dimensionsInPixels) {
            myWidth = width
            myHeight = height
        } else {
            // do the conversion
            myWidth = if (width != 0) Utils.convertDpToPixel(context, width) else 0
            myHeight = if (height != 0) Utils.convertDpToPixel(context, height) else 0
        }
        // The layout params carry the final pixel size, so a parent can read it before the first
        // measure pass.
        setLayoutParams(ViewGroup.LayoutParams(myWidth, myHeight))
    }

    protected fun getMyWidth(): Int {
        return myWidth
    }

    protected fun getMyHeight(): Int {
        return myHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // If either dimension is 0, fixed sizing is disabled and the parent's specs are used
        // unchanged.
        if (myWidth > 0 && myHeight > 0) {
            val widthSpec = adjustDimensionSpec(widthMeasureSpec, myWidth)
            val heightSpec = adjustDimensionSpec(heightMeasureSpec, myHeight)
            super.onMeasure(widthSpec, heightSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Adjusts the size and mode of a dimension (width or height) measure spec,
     * based on the preferredDimension defined in the implementation.
     *
     * @param dimensionSpec the current width or height measure spec
     * @return a measure spec with a size that respects the
     * preferredDimensionSize; modes other than AT_MOST and EXACTLY become EXACTLY
     */
    private fun adjustDimensionSpec(dimensionSpec: Int, preferredDimensionSize: Int): Int {
        var dimensionSpecSize = MeasureSpec.getSize(dimensionSpec)
        var dimensionSpecMode = MeasureSpec.getMode(dimensionSpec)
        when (dimensionSpecMode) {
            // AT_MOST caps the size at the preferred value. With a 320px preference, AT_MOST 300
            // measures 300 and AT_MOST 400 measures 320.
            MeasureSpec.AT_MOST -> dimensionSpecSize = dimensionSpecSize.coerceAtMost(preferredDimensionSize)
            MeasureSpec.UNSPECIFIED -> {
                dimensionSpecSize = preferredDimensionSize
                dimensionSpecMode = MeasureSpec.EXACTLY
            }
            // An EXACTLY size from the parent overrides the preferred size.
            MeasureSpec.EXACTLY -> {
            }
            else -> {
                dimensionSpecSize = preferredDimensionSize
                dimensionSpecMode = MeasureSpec.EXACTLY
            }
        }
        return MeasureSpec.makeMeasureSpec(dimensionSpecSize, dimensionSpecMode)
    }
}
