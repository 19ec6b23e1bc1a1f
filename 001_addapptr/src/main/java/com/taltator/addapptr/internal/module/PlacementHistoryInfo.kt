package com.taltator.addapptr.internal.module

import android.graphics.Bitmap
import androidx.annotation.RestrictTo
import java.io.Serializable

/**
 * One entry of a placement's creative history: which network and key showed an ad, when, and a
 * snapshot of it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class PlacementHistoryInfo(
    val networkName: String,
    val networkKey: String,
    val networkTime: Long,
    @Transient val snapshotBitmap: Bitmap?,
    val additionalInfo: String?
) : Serializable
