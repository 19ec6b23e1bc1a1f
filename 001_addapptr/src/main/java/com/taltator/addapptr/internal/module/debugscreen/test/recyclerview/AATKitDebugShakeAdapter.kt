/*
 * Binds a mutable list of ItemModel rows to two row layouts. getItemViewType reports each item's
 * TypeOfItems code. onCreateViewHolder maps that code back to an enum entry to inflate either the
 * name row or the creative-history row. onBindViewHolder fills a row only when both the holder
 * class and the item class match. setItemList swaps in a copy of a new list and, if asked, sends
 * change notifications derived by comparing the old and new lists index by index.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.ItemModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.PlacementDebugInfoViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders.PlacementDegubInfoViewHolder
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders.TextViewHolder
import java.util.Date

/**
 * Adapter for two row kinds, chosen by each item's viewType; name-row taps are reported through
 * onItemClick.
 */
internal class AATKitDebugShakeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewTypeToLayoutId = mutableMapOf<Int, Int>()
    var items: MutableList<ItemModel> = mutableListOf()
    /**
     * Defaults to a no-op, so taps on rows do nothing until a caller assigns a handler.
     */
    public var onItemClick: (position: Int) -> Unit = { }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // first throws NoSuchElementException for a code matching no entry. For example, code 1
        // resolves to TYPE_PLACEMENT_DEBUG_INFO.
        when (TypeOfItems.entries.first { it.toInt == viewType }) {
            TypeOfItems.TYPE_PLACEMENT_WITH_NAME -> {
                return TextViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.aatkit_item_placement_with_name,
                            parent,
                            false
                        )
                )
            }
            TypeOfItems.TYPE_PLACEMENT_DEBUG_INFO -> {
                return PlacementDegubInfoViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.aatkit_item_placement_creative_history,
                            parent,
                            false
                        )
                )
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TextViewHolder -> {
                items[position].let {
                    // If the item at this position is not a TextViewModel, the holder is left
                    // without new text or a click listener.
                    if (it is TextViewModel) {
                        holder.textView.text = it.text
                        // The lambda captures the position at bind time and passes that index to
                        // onItemClick.
                        holder.frameLayout.setOnClickListener { this.onItemClick(position) }
                    }

                }
            }
            is PlacementDegubInfoViewHolder -> {
                items[position].let {
                    if (it is PlacementDebugInfoViewModel) {
                        val info: PlacementHistoryInfo = it.placementHistoryInfo

                        holder.banner.setImageBitmap(info.snapshotBitmap)
                        holder.networkName.text = info.networkName
                        holder.networkKey.text = info.networkKey
                        // Date(Long) reads networkTime as milliseconds since the epoch. toString
                        // formats it in the default time zone.
                        holder.networkTime.text = Date(info.networkTime).toString()
                        holder.networkAdditionalInfo.text = info.additionalInfo
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Records the item's layout id the first time its view type code is seen; later items with
        // the same code do not overwrite it.
        if (!viewTypeToLayoutId.containsKey(items[position].getViewType().toInt)) {
            viewTypeToLayoutId[items[position].getViewType().toInt] = items[position].getLayoutId()
        }

        return items[position].getViewType().toInt
    }

    @SuppressLint("NotifyDataSetChanged")
    public fun setItemList(items: List<ItemModel>, autoNotify: Boolean = true) {
        // The old list is copied before replacement so it can be compared with the new one.
        val lastItems = this.items.toMutableList()
        this.items = items.toMutableList()
        if (autoNotify) {
            // If either list is empty, everything is refreshed with notifyDataSetChanged instead.
            if(lastItems.isNotEmpty() && items.isNotEmpty()) {
            lastItems.onEachIndexed { index, itemModel ->
                if(index < items.size && itemModel != items[index]) {
                    this.notifyItemChanged(index)
                } else if(index >= this.items.size) {
                    notifyItemRangeRemoved(index, lastItems.size - this.items.size)
                    // This return exits setItemList itself, not just the lambda, because the
                    // removed range already covers every remaining old index.
                    return
                }
            }
            } else {
                this.notifyDataSetChanged()
            }
        }
    }



}
