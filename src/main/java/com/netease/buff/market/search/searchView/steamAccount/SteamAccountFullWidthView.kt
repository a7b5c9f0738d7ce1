/*
 * Shows Steam accounts as a horizontal scrolling row, where tapping an entry selects it. The inner
 * adapter holds the items, the selection, the forceKeep flag and the callback, and setData
 * replaces all of them and rebinds every row. A tap on a holder checks adapter.forceKeep and the
 * account's disable flag. An accepted tap goes through the adapter lambda, which invokes the
 * callback, records the selection and rebinds. A rejected tap opens the account binding flow. The
 * decoration puts a gap between neighbouring entries.
 */
package com.netease.buff.market.search.searchView.steamAccount

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.SteamAccountItemBinding
import app.market.steam.SteamAccountHelper
import app.resources.ColorRes
import app.resources.DimenRes
import util.getColor
import extensions.dimen
import util.layoutInflater
import app.util.loadImageUrl
import app.util.setSafeClickListener
import app.util.setVisibleIf
import com.netease.buff.market.search.model.SteamAccountSearchItem

class SteamAccountFullWidthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Holders reach this instance through the outer view, since both are inner classes.
     */
    private val adapter = SteamAccountAdapter()

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        setAdapter(adapter)
        setBackgroundColor(getColor(ColorRes.background))
        addItemDecoration(SpacingItemDecoration())
    }

    fun setData(steamIDItems: List<SteamAccountSearchItem>, initChoice: SteamAccountSearchItem, forceKeep: Boolean, onItemClick: ((SteamAccountSearchItem) -> Unit)?) {
        adapter.updateItems(steamIDItems, initChoice, onItemClick, forceKeep)
    }

    fun getSelectedSteamID(): String? {
        return adapter.getSelectedSteamID()
    }

    inner class SteamAccountAdapter : RecyclerView.Adapter<SteamAccountViewHolder>() {
        var items: MutableList<SteamAccountSearchItem> = mutableListOf()
        private var onItemClickListener: ((SteamAccountSearchItem) -> Unit)? = null
        private var selectedItem: SteamAccountSearchItem? = null
        var forceKeep: Boolean = false

        fun getSelectedSteamID(): String? {
            return selectedItem?.steamID
        }

        fun updateItems(
            items: List<SteamAccountSearchItem>,
            initChoice: SteamAccountSearchItem,
            onItemClick: ((SteamAccountSearchItem) -> Unit)?,
            forceKeep: Boolean
        ) {
            // Copies the elements, so later changes to the caller's list do not alter what is
            // shown.
            this.items.clear()
            this.items.addAll(items)
            this.selectedItem = initChoice
            this.onItemClickListener = onItemClick
            this.forceKeep = forceKeep
            // A full rebind is needed, because the selection highlight and the masks can change on
            // every row.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SteamAccountViewHolder {
            val binding = SteamAccountItemBinding.inflate(parent.layoutInflater,parent, false)
            // Holders read the adapter's current forceKeep on each bind and click, so holders
            // reused after a later updateItems follow the new value.
            return SteamAccountViewHolder(forceKeep, binding) { item: SteamAccountSearchItem ->
                onItemClickListener?.invoke(item)
                // Runs after the callback, so getSelectedSteamID called from inside the callback
                // still returns the previous id.
                selectedItem = item
                notifyDataSetChanged()
            }
        }

        override fun onBindViewHolder(holder: SteamAccountViewHolder, position: Int) {
            // Selection is matched by steamID, so a null-steamID item is highlighted when the
            // selection also has a null steamID.
            val item = items[position]
            holder.bind(item, selectedItem?.steamID == items[position].steamID)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    inner class SteamAccountViewHolder(
        private val forceKeep: Boolean,
        private val binding: SteamAccountItemBinding,
        private val onAccountSelected: ((SteamAccountSearchItem) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Stays null until the first bind, so a tap before binding does nothing.
         */
        private var boundItem: SteamAccountSearchItem? = null

        init {
            binding.root.setSafeClickListener {
                boundItem?.let {
                    // a disabled account is only selectable when forceKeep is set
                    if (adapter.forceKeep || !it.disable) {
                        onAccountSelected?.invoke(it)
                    } else {
                        SteamAccountHelper.navigateToBind(binding.root.context)
                    }
                }
            }
        }

        fun bind(item: SteamAccountSearchItem, isSelected: Boolean) {
            boundItem = item
            binding.name.text = item.steamName
            binding.icon.loadImageUrl(item.iconUrl)
            binding.name.isSelected = isSelected
            binding.mask.setVisibleIf(if (adapter.forceKeep) false else item.disable)
        }
    }

    class SpacingItemDecoration : ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every item except the first gets a left gap: item 0 has no offset, and items 1 and
            // up get itemSpacing. A view with no adapter position (-1) also gets the gap.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = view.dimen(DimenRes.itemSpacing)
            }
        }
    }
}
