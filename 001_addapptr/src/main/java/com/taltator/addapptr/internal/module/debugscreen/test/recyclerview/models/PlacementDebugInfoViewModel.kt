/*
 * Row model for the debug screen list that pairs a label with a placement's history and tells the
 * adapter to use the creative-history layout and the placement-debug-info view type.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models

import com.taltator.addapptr.R
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.TypeOfItems

internal class PlacementDebugInfoViewModel(
        val text: String,
        val placementHistoryInfo: PlacementHistoryInfo
) : ItemModel {
    override fun getLayoutId(): Int {
        return R.layout.aatkit_item_placement_creative_history
    }

    override fun getViewType(): TypeOfItems {
        return TypeOfItems.TYPE_PLACEMENT_DEBUG_INFO
    }
}
