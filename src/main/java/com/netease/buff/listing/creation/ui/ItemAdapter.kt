/*
 * Adapter that lists bulk actions inside a popup window. Each row is an activity-bound view
 * holder, given an action that dismisses that same window. Rows bind the action at their position.
 */
package com.netease.buff.listing.creation.ui

import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.listing.creation.ui.SellingActivity.BulkAction
import com.netease.buff.listing.creation.ui.SellingActivity.BulkActionViewHolder
import com.netease.buff.databinding.BulkActionItemBinding
import util.layoutInflater

internal class ItemAdapter(private val activity: SellingActivity, private val window: PopupWindow, private val items: List<BulkAction>): RecyclerView.Adapter<BulkActionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BulkActionViewHolder {
        // The row is inflated with attachToParent false because the RecyclerView attaches it
        // itself.
        val binding = BulkActionItemBinding.inflate(parent.layoutInflater(), parent, false)
        return activity.BulkActionViewHolder(binding, DismissPopupAction(window))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BulkActionViewHolder, position: Int) {
        holder.bind(items[position])
    }

}
