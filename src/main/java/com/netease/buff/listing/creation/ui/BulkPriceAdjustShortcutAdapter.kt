/*
 * Lists price-adjustment shortcut chips and keeps at most one of them selected. Tapping a chip
 * toggles it: the holder reports the opposite of the chip's current state, and the adapter's own
 * listener stores the new selection, forwards it to the outer SelectionListener and redraws every
 * row. Code outside the adapter can also change the selection, either by value range through
 * selectByRange or by clearing it.
 */
package com.netease.buff.listing.creation.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.listing.creation.model.BulkPriceAdjustShortcutItem
import com.netease.buff.databinding.BulkPriceAdjustShortcutBinding
import util.layoutInflater
import extensions.setDebouncedClick
import extensions.toLongValue

class BulkPriceAdjustShortcutAdapter(val contract: SelectionListener) :
    RecyclerView.Adapter<BulkPriceAdjustShortcutAdapter.ShortcutViewHolder>() {
    interface SelectionListener {
        fun onSelect(isSelected: Boolean, data: BulkPriceAdjustShortcutItem)
    }

    class ShortcutViewHolder(binding: BulkPriceAdjustShortcutBinding, private val contract: SelectionListener) :
        RecyclerView.ViewHolder(binding.root) {
        private val textView = binding.root

        /**
         * Set in bind; a chip must be bound before it is tapped.
         */
        private lateinit var data: BulkPriceAdjustShortcutItem

        init {
            textView.setDebouncedClick {
                // Sends the chip's toggled state: tapping a selected chip sends false, which
                // clears the selection.
                contract.onSelect(!textView.isSelected, data)
            }
        }

        fun bind(selected: Boolean, item: BulkPriceAdjustShortcutItem) {
            data = item
            textView.text = item.label
            textView.isSelected = selected
        }
    }

    /**
     * The single selected item, matched against each row with == in onBindViewHolder; null means
     * nothing is selected.
     */
    private var selectedItem: BulkPriceAdjustShortcutItem? = null

    private val items = ArrayList<BulkPriceAdjustShortcutItem>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
        holder.bind(selectedItem == items[position], items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutViewHolder {
        val binding = BulkPriceAdjustShortcutBinding.inflate(parent.layoutInflater(), parent, false)
        return ShortcutViewHolder(binding, object : SelectionListener {
            override fun onSelect(isSelected: Boolean, data: BulkPriceAdjustShortcutItem) {
                // The selection is updated before the outer listener is told, so that listener
                // already sees the new state.
                selectedItem = if (isSelected) data else null
                contract.onSelect(isSelected, data)
                notifyDataSetChanged()
            }
        })
    }

    fun setItems(data: List<BulkPriceAdjustShortcutItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun selectByRange(minValue: Double?, maxValue: Double?) {
        // Converts both bounds to the same type as the items' bounds; a null bound stays null and
        // matches only items whose bound is also null.
        val min = minValue?.let { toLongValue(it) }
        val max = maxValue?.let { toLongValue(it) }

        // Returns early when the range equals the current selection's bounds, which skips a
        // redraw.
        if (min == selectedItem?.lowerBound && max == selectedItem?.upperBound) {
            return
        }

        // Picks the first item whose bounds both match; if none matches, the selection is cleared.
        selectedItem = items.firstOrNull { it.lowerBound == min && it.upperBound == max }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedItem = null
        notifyDataSetChanged()
    }
}
