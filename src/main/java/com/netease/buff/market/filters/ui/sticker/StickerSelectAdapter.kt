/*
 * Drives a sticker picker list that runs in one of two modes. In fixed mode four numbered slots
 * live in slotItems, with empty slots kept as null entries, and an ItemTouchHelper lets rows be
 * dragged to swap slots. In free mode pickedItems holds up to five stickers in pick order, and an
 * extra empty row follows them while there is room. setFixedMode and switchMode convert or replace
 * the data when the mode changes, and each mutation ends in a full refresh. Row holders call back
 * into the adapter for clear, copy and empty-slot taps, and changes reach StickerSelectListener as
 * the map built by getSlots.
 */
package com.netease.buff.market.filters.ui.sticker

import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.search.model.TaggedItem
import com.netease.buff.databinding.StickerItemBinding
import com.netease.buff.R
import extensions.getDrawableCompat
import util.getString
import extensions.hide
import util.layoutInflater
import extensions.loadImage
import extensions.onClick
import extensions.show
import utils.toast
import java.util.LinkedList

/**
 * When initPosition is given, the adapter starts in fixed mode with that slot waiting for the next
 * added sticker; initSelectedStickers seeds both slotItems and pickedItems.
 */
class StickerSelectAdapter(
    private val recyclerView: RecyclerView,
    private val initPosition: Int? = null,
    private val initSelectedStickers: Map<Int, TaggedItem>? = null,
    private val contract: StickerSelectListener,
    private val allowCopy: Boolean = false
) :
    RecyclerView.Adapter<StickerSelectAdapter.StickerViewHolder>() {

    /**
     * In fixed mode the map passed to these callbacks is the adapter's own slotItems map, not a
     * snapshot.
     */
    interface StickerSelectListener {
        fun onSelectionChanged(fixedPosition: Boolean, selectedStickers: Map<Int, TaggedItem?>)
        fun onSlotSelected(pos: Int, selectedStickers: Map<Int, TaggedItem?>)
        fun onItemCleared(pos: Int)
    }

    /**
     * Chooses which backing collection binding, counting and getSlots read; change it through
     * setFixedMode or switchMode so the other collection and the drag helper follow.
     */
    private var fixedPosition = false

    /**
     * Free-mode selection in pick order; a row index equals its list index.
     */
    private val pickedItems = LinkedList<TaggedItem>()
    /**
     * Keys 0 to 3 are pre-filled with null so every slot exists, and insertion order makes the
     * first empty entry found the lowest slot.
     */
    private val slotItems = LinkedHashMap<Int, TaggedItem?>().also {
        repeat(4) { index ->
            it[index] = null
        }
    }

    /**
     * Only vertical drags are handled, swipe directions are 0, and the helper is attached to the
     * list only in fixed mode.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        // Marks that a drag changed the order, so one full refresh runs when the drag ends rather
        // than after every step.
        private var itemMoved = false
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // refresh once the drag has ended so every slot is rebound in its new order
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && this.itemMoved) {
                notifyDataSetChanged()
                this.itemMoved = false
            }
        }

        // Each step of a drag moves the row on screen and swaps the two slot values, which also
        // reports the new order to the listener.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            this.itemMoved = true
            this@StickerSelectAdapter.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            swapItems(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // no-op
        }
    })

    /**
     * Slot index that the next addItem fills in fixed mode; cleared once used or by
     * clearSelection.
     */
    private var pendingPosition: Int? = null

    /**
     * setFixedMode runs before the seed stickers are copied in, so its rebuild clears the slots
     * first and does not overwrite the seeded entries.
     */
    init {
        if (initPosition != null) {
            setFixedMode(true)
            pendingPosition = initPosition
        }
        initSelectedStickers?.let { map ->
            slotItems.putAll(map)
            pickedItems.addAll(map.values)
        }
    }

    /**
     * In fixed mode with no pending slot the sticker goes into the lowest empty slot, and nothing
     * changes if all four are full; free mode appends with no size check, so callers compare
     * against getMaxCount first, as the copy button does.
     */
    fun addItem(item: TaggedItem) {
        if (fixedPosition) {
            if (pendingPosition == null) {
                slotItems.entries
                    .firstOrNull { it.value == null }?.also {
                        slotItems[it.key] = item
                    }
            } else {
                pendingPosition?.also {
                    slotItems[it] = item
                }
                pendingPosition = null
            }
        } else {
            pickedItems.add(item)
        }

        notifyDataSetChanged()
    }

    /**
     * Empties only the collection of the current mode; the other keeps its items until the next
     * mode change.
     */
    fun clearSelection() {
        if (fixedPosition) {
            slotItems.keys.forEach {
                slotItems[it] = null
            }
        } else {
            pickedItems.clear()
        }

        pendingPosition = null
        notifyDataSetChanged()
    }

    fun setPendingPosition(initPosition: Int) {
        pendingPosition = initPosition
    }

    fun allowsCopy() = allowCopy

    fun getContract() = contract

    fun isFixedPosition() = fixedPosition

    fun getMaxCount() = if (fixedPosition) 4 else 5

    /**
     * Non-null stickers in slot order, for either mode.
     */
    fun getItemList() = getSlots().values.filterNotNull()

    /**
     * Fixed mode returns the live slotItems map. Free mode builds a new map with keys 0 to 3 set
     * to null and then writes picks by index: picks a and b give {0:a, 1:b, 2:null, 3:null}, and a
     * fifth pick adds key 4.
     */
    fun getSlots(): Map<Int, TaggedItem?> {
        return if (fixedPosition) slotItems else LinkedHashMap<Int, TaggedItem?>().also { m ->
            repeat(5 - 1) { index ->
                m[index] = null
            }
            pickedItems.forEachIndexed { index, item ->
                m[index] = item
            }
        }
    }

    fun getSelectedCount() = if (fixedPosition) slotItems.filterValues { it != null }.count() else pickedItems.size

    /**
     * Free mode shows one extra empty row as an add target until five stickers are picked: three
     * picks give four rows, five picks give five.
     */
    override fun getItemCount() = if (!fixedPosition) {
        if (pickedItems.size < 5) {
            pickedItems.size + 1
        } else {
            5
        }
    } else 4

    /**
     * In free mode below five picks the last row is the empty add row; every other row maps
     * straight to its pickedItems index.
     */
    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        if (fixedPosition) {
            holder.bind(position, slotItems[position])
        } else {
            if (pickedItems.size >= 5) {
                holder.bind(position, pickedItems[position])
            } else {
                if (position == itemCount - 1) {
                    holder.bind(position, null)
                } else {
                    holder.bind(position, pickedItems[position])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val binding = StickerItemBinding.inflate(parent.layoutInflater, parent, false)
        return StickerViewHolder(binding, this)
    }

    class StickerViewHolder(val binding: StickerItemBinding, val adapter: StickerSelectAdapter) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Click listeners are set once in init but holders are recycled, so they read this field,
         * updated on each bind, instead of capturing a position.
         */
        private var boundPosition = 0

        /**
         * Shown on empty fixed slots and indexed by slot, so only positions 0 to 3 are valid.
         */
        val fixedIcons by lazy {
            listOf(R.drawable.ic_feather_position_1, R.drawable.ic_feather_position_2, R.drawable.ic_feather_position_3, R.drawable.ic_feather_position_4).map {
                getDrawableCompat(binding.root.resources, it, null)
            }
        }

        /**
         * Shown on filled fixed slots, also four entries indexed by slot; mutate gives this holder
         * its own drawable state.
         */
        val pickedIcons by lazy {
            listOf(R.drawable.sticker_item_ic_index_1, R.drawable.sticker_item_ic_index_2, R.drawable.sticker_item_ic_index_3, R.drawable.sticker_item_ic_index_4).map {
                getDrawableCompat(binding.root.resources, it, null).mutate()
            }
        }

        init {
            // removeAt already fires onSelectionChanged, so onItemCleared arrives as a second
            // callback after the data has changed.
            binding.clear.onClick {
                adapter.removeAt(boundPosition)
                adapter.getContract().onItemCleared(boundPosition)
            }
            // The hint is clickable only on empty rows; free mode passes -1 because a new pick is
            // appended rather than placed in a slot.
            binding.hint.onClick {
                if (adapter.isFixedPosition()) {
                    adapter.getContract().onSlotSelected(boundPosition, adapter.getSlots())
                } else {
                    adapter.getContract().onSlotSelected(-1, adapter.getSlots())
                }
            }
        }

        fun bind(pos: Int, item: TaggedItem?) {
            boundPosition = pos
            if (item != null) {
                binding.hint.isSelected = true
                binding.hint.isClickable = false
                binding.hint.text = ""

                binding.icon.show()
                binding.icon.loadImage(item.iconUrl, appId = PersistentConfig.appId)

                binding.price.show()
                binding.price.text = item.price

                binding.name.show()
                binding.name.text = item.name

                binding.clear.show()
                if (adapter.isFixedPosition()) {
                    binding.fixedPosition.show()
                    binding.fixedPosition.setImageDrawable(pickedIcons[pos])
                } else {
                    binding.fixedPosition.hide()
                }

                if (adapter.allowsCopy()) {
                    binding.copy.show()
                    // Set again on each bind so it copies the sticker now shown. With three filled
                    // fixed slots the copy lands in the pending or first empty slot; with four,
                    // the toast is shown instead.
                    binding.copy.onClick {
                        (if (adapter.isFixedPosition()) adapter.slotItems.values
                            .count { it != null } else adapter.pickedItems.size)
                            .let { curSize ->
                                if (curSize < adapter.getMaxCount()) {
                                    adapter.addItem(item)
                                    adapter.getContract().onSelectionChanged(adapter.isFixedPosition(), adapter.getSlots())
                                } else {
                                    binding.root.context.toast(getString(R.string.steam_inspect_copy_failure_sticker_capacity_exceeded))
                                }
                            }
                    }
                } else {
                    binding.copy.hide()
                }
            } else {
                binding.hint.isSelected = false
                binding.hint.isClickable = true
                binding.hint.text = getString(R.string.CarServeAgree)

                binding.price.hide()
                binding.clear.hide()
                binding.name.hide()
                binding.icon.hide()
                binding.copy.hide()
                if (adapter.isFixedPosition()) {
                    binding.fixedPosition.show()
                    binding.fixedPosition.setImageDrawable(fixedIcons[pos])
                } else {
                    binding.fixedPosition.hide()
                }
            }
        }
    }

    /**
     * Fixed mode empties the slot and leaves the others in place; free mode removes the entry so
     * later picks move up a row, and an out-of-range index changes nothing but still notifies.
     */
    fun removeAt(position: Int) {
        if (fixedPosition) {
            slotItems[position] = null
        } else {
            if (position in 0 until pickedItems.size) {
                pickedItems.removeAt(position)
            }
        }
        contract.onSelectionChanged(fixedPosition, getSlots())
        notifyDataSetChanged()
    }

    /**
     * Replaces both collections from one map instead of converting between them: slots are nulled
     * and then take the map's entries, and picks take its non-null values in the map's iteration
     * order.
     */
    fun switchMode(fixedPosition: Boolean, selectedStickers: Map<Int, TaggedItem?>) {
        this.fixedPosition = fixedPosition

        slotItems.keys.forEach {
            slotItems[it] = null
        }
        slotItems.putAll(selectedStickers)

        pickedItems.clear()
        pickedItems.addAll(selectedStickers
            .values.filterNotNull())

        itemTouchHelper.attachToRecyclerView(if (fixedPosition) recyclerView else null)
        notifyDataSetChanged()
    }

    /**
     * rebuildItems runs before the flag flips, because it converts from the old mode's collection
     * into the new mode's.
     */
    fun setFixedMode(fixedPosition: Boolean) {
        rebuildItems(fixedPosition)
        itemTouchHelper.attachToRecyclerView(if (fixedPosition) recyclerView else null)
        this.fixedPosition = fixedPosition

        notifyDataSetChanged()
    }

    /**
     * Entering fixed mode copies the first four picks into slots 0 to 3 and leaves out the rest:
     * picks a, b, c, d, e become slots a, b, c, d. Leaving it collapses the slots into picks in
     * key order and closes gaps: {0:null, 1:x, 2:null, 3:y} becomes [x, y], capped at five.
     */
    fun rebuildItems(fixedPosition: Boolean) {
        var index = 0
        if (fixedPosition) {
            slotItems.keys.forEach {
                slotItems[it] = null
            }
            pickedItems.forEach {
                if (index < 4) {
                    slotItems[index] = it
                }
                index++
            }
        } else {
            pickedItems.clear()
            val items = slotItems.values.filterNotNull()
            if (items.size <= 5) {
                pickedItems.addAll(items)
            } else {
                repeat(5) {
                    pickedItems.add(items[it])
                }
            }
        }
    }

    /**
     * Touches only slotItems, since drags that call this happen only while the helper is attached
     * in fixed mode.
     */
    fun swapItems(startPosition: Int, endPosition: Int) {
        val startValue = slotItems[startPosition]
        slotItems[startPosition] = slotItems[endPosition]
        slotItems[endPosition] = startValue
        contract.onSelectionChanged(fixedPosition, getSlots())
    }
}
