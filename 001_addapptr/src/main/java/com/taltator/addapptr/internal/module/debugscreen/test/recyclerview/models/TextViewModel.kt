/*
 * Row model that pairs a label with a placement's debug info and maps it to the named-placement
 * layout and view type, which lets the adapter pick its row.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models

import com.taltator.addapptr.R
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.TypeOfItems

internal class TextViewModel(
        val text: String,
        val placement: PlacementDebugInfo
) : ItemModel {

    override fun getLayoutId(): Int {
        return R.layout.aatkit_item_placement_with_name
    }

    override fun getViewType(): TypeOfItems {
        return TypeOfItems.TYPE_PLACEMENT_WITH_NAME
    }
}
