/*
 * Shows the market tabs, minus any tab whose type is the homepage value, as RecyclerView rows;
 * drag moves reorder them through onItemMove. Each view holder reads raw touch events on the
 * title. In normal mode, a press released within 500 ms reports a click with the tab's index in
 * the full list (homepage tabs first). A press held 500 ms, or 100 ms in edit mode, reports a long
 * press with the displayed position. setEditable rebinds every row so that the styling, the
 * long-press delay and the switchability follow the new mode.
 */
package com.netease.buff.market.activity.market.tabManage

import android.annotation.SuppressLint
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.TabItemBinding
import app.market.types.TabKind as MarketTabType
import app.market.itemswitch.ItemMoveListener
import app.market.itemswitch.ItemSwitchContract
import app.resources.ColorRes
import app.resources.DimenRes
import extensions.getColorCompat
import extensions.hide
import util.layoutInflater
import extensions.show
import com.netease.buff.market.model.MarketTabItem
import java.util.Collections

class MarketTabAdapter(originalTabList: List<MarketTabItem>) : RecyclerView.Adapter<MarketTabAdapter.TabViewHolder>(), ItemMoveListener {
    companion object {
        /**
         * Keeps every tab whose type differs from the homepage value, in input order. It returns a
         * new mutable list, so later swaps never touch the caller's list.
         */
        fun filterNonHomepageTabs(originalTabList: List<MarketTabItem>): MutableList<MarketTabItem> {
            return originalTabList.filter { it.type != MarketTabType.HOMEPAGE.value }.toMutableList()
        }
    }

    interface TabActionListener {
        fun onTabClick(position: Int)
        fun onTabLongPress(position: Int): Boolean
    }

    // 原始传入的列表，不会被改变
    val originalTabs = originalTabList
    // 展示列表中的所有标签，实际数据源
    val displayedTabs = filterNonHomepageTabs(originalTabList)

    /**
     * Passed to every bind call as the holder's movable flag.
     */
    private var editable: Boolean = false

    private var listener: TabActionListener? = null

    /**
     * Puts homepage tabs from the original list first, in their original order, then the displayed
     * tabs in their current dragged order. Example: original [H, A, B] with B dragged to the front
     * gives [H, B, A].
     */
    fun buildFullTabList(): MutableList<MarketTabItem> {
        return mutableListOf<MarketTabItem>().apply {
            addAll(originalTabs.filter { it.type == MarketTabType.HOMEPAGE.value })
            addAll(displayedTabs)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val binding = parent.layoutInflater().let {
            TabItemBinding.inflate(it, parent, false)
        }
        // 在包含首页标签的完整列表中查找位置，找不到时为 -1
        return TabViewHolder(binding, listener) { tab ->
            val fullList = buildFullTabList()
            // The full list is rebuilt on every click, so the index follows the current order.
            // With one homepage tab in front, displayed row 0 maps to index 1.
            fullList.indexOfFirst { it.id == tab.id }
        }
    }

    override fun getItemCount(): Int {
        return displayedTabs.size
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val item = displayedTabs[position]
        holder.bind(item, position, editable)
    }

    /**
     * Adjacent swaps shift the tabs in between by one step. Example: from 0 to 2 swaps (0,1) then
     * (1,2), so [A, B, C] becomes [B, C, A]. The list changes before notifyItemMoved so the rows
     * and the data agree.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(displayedTabs, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(displayedTabs, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    fun isEditable(): Boolean {
       return editable
    }

    fun setListener(listener: TabActionListener?) {
        this.listener = listener
    }

    fun setEditable(value: Boolean) {
        editable = value
        // A full rebind is needed because the edit mode changes the look and the touch timing of
        // every row.
        notifyDataSetChanged()
    }

    @SuppressLint("ClickableViewAccessibility")
    class TabViewHolder(
        val binding: TabItemBinding,
        listener: TabActionListener?,
        getJumpHomeTabIndexByTabId: (MarketTabItem) -> Int
    ) : RecyclerView.ViewHolder(binding.root), ItemSwitchContract {
        private var item: MarketTabItem? = null

        private var position: Int = -1

        private var movable: Boolean = false

        private var pressing: Boolean = false

        private var pressStartTime = 0L

        /**
         * Fires only if the finger is still down. It clears pressing first, so the later ACTION_UP
         * cannot also count as a click. Haptic feedback is given only outside edit mode. It
         * reports adapterPosition, an index in the displayed list, not in the full list.
         */
        private val longPressRunnable by lazy {
            Runnable {
                if (pressing) {
                    pressing = false
                    if (movable.not()) {
                        binding.title.performHapticFeedback(
                            HapticFeedbackConstants.LONG_PRESS,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                        )
                    }
                    listener?.onTabLongPress(adapterPosition)
                }
            }
        }

        /**
         * Returns true for every event, so the title consumes the whole gesture. ACTION_MOVE
         * changes no state, so a press held past the delay still becomes a long press.
         */
        private val touchListener by lazy { View.OnTouchListener { _, event ->
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressing = true
                    pressStartTime = System.currentTimeMillis()
                    // The long press comes quicker in edit mode (100 ms) than in normal mode (500
                    // ms).
                    binding.root.postDelayed(longPressRunnable, if (movable) 100L else 500L)
                }
                MotionEvent.ACTION_UP -> {
                    if (pressing) {
                        binding.root.removeCallbacks(longPressRunnable)
                        pressing = false
                        // Clicks are reported only outside edit mode. isSwitchable can only be
                        // true when movable is true.
                        if (!isSwitchable() && !movable) {
                            if (System.currentTimeMillis() - pressStartTime < 500L) {
                                // Uses the index in the full list, falling back to the bound
                                // position before any bind. The lookup yields -1 if the id is not
                                // found.
                                val index = item?.let { getJumpHomeTabIndexByTabId(it) } ?: position
                                listener?.onTabClick(index)
                            }
                        }
                    } else {
                        pressing = false
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    binding.root.removeCallbacks(longPressRunnable)
                    pressing = false
                }
            }
            true
        } }

        /**
         * True only in edit mode for rows whose type is not the homepage value. With no bound
         * item, the type check passes.
         */
        override fun isSwitchable(): Boolean {
            return movable && item?.type != MarketTabType.HOMEPAGE.value
        }

        init {
            binding.title.setOnTouchListener(touchListener)
        }

        /**
         * Stores the item, position and mode that the touch listener later reads.
         */
        fun bind(item: MarketTabItem, position: Int, movable: Boolean) {
            this.position = position
            this.item = item
            binding.title.text = item.name
            this.movable = movable

            if (movable) {
                binding.title.setTextColor(getColorCompat(ColorRes.tabText))
                // Homepage rows get no drag icon, no elevation and the plain background, even in
                // edit mode.
                if (item.type == MarketTabType.HOMEPAGE.value) {
                    binding.movingIcon.hide()
                    binding.title.elevation = 0f
                    binding.title.setBackgroundColor(getColorCompat(ColorRes.tabBackground))
                } else {
                    binding.movingIcon.show()
                    binding.title.elevation = binding.root.resources.getDimension(DimenRes.tabElevation)
                    binding.title.setBackgroundColor(getColorCompat(ColorRes.tabBackgroundMovable))
                }
            } else {
                binding.movingIcon.hide()
                binding.title.elevation = 0f
                binding.title.setBackgroundColor(getColorCompat(ColorRes.tabBackground))
                binding.title.setTextColor(getColorCompat(ColorRes.tabText))
            }
        }
    }
}
