/*
 * Holds the views of one placement history row: four text views and an image. They are looked up
 * once when the holder is created, so a recycled row can be refilled with its name, key, time,
 * creative text and image without searching the view tree again.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltator.addapptr.R

internal class PlacementDegubInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val networkName: TextView = itemView.findViewById(R.id.placement_name_text)
    val networkKey: TextView = itemView.findViewById(R.id.network_key_text)
    val networkTime: TextView = itemView.findViewById(R.id.network_time_text)
    val networkAdditionalInfo: TextView = itemView.findViewById(R.id.network_creative_text)
    val banner: ImageView = itemView.findViewById(R.id.bitmap)
}
