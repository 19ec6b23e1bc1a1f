/*
 * Contract that the debug screen's list rows implement, so the adapter can pick a view type and
 * inflate the matching layout.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models

import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.TypeOfItems

/**
 * One row of the debug screen's list: the layout it inflates and the view type the adapter
 * dispatches on. Rows of the same view type must use the same layout.
 */
internal interface ItemModel {
    fun getLayoutId(): Int

    fun getViewType(): TypeOfItems
}
