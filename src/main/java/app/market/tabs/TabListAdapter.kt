/*
 * Binds a list of market tabs to a RecyclerView and supports drag reordering. Setting isMoving
 * rebinds every row so each TabViewHolder switches between its drag look and its normal look.
 * onItemMove reorders tabList in place and sets isReordered, which is cleared again when drag mode
 * ends. Outside drag mode, rows whose tabId is in goodsTabs get the selected text color.
 */
package app.market.tabs

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.TabItemBinding
import app.market.itemswitch.ItemMoveListener
import util.layoutInflater
import com.netease.buff.market_goods.model.Tab
import java.util.Collections

class TabListAdapter(
    private val tabList: List<Tab>,
    private val goodsTabs: Set<Tab.TabSealedId>,
    private val jumpToTab: (Tab) -> Unit,
    private val onLongClick: () -> Unit
) : RecyclerView.Adapter<TabViewHolder>(), ItemMoveListener {


    /**
     * Leaving drag mode clears isReordered, so a caller that needs the flag must read it before
     * setting this to false.
     */
    var isMoving = false
        set(value) {
            field = value
            if (!value) isReordered = false
            notifyDataSetChanged()
        }

    /**
     * 拖拽模式中是否发生过顺序更改
     */
    var isReordered = false
        private set

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val tab = tabList[position]
        val isGoodsTab = goodsTabs.contains(tab.tabId)
        holder.bind(tab, isMoving, isGoodsTab)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        return TabViewHolder(TabItemBinding.inflate(parent.layoutInflater, parent, false), jumpToTab, onLongClick)
    }



    /**
     * Moves the item by adjacent swaps. For example, a move from 1 to 3 swaps (1,2) and then
     * (2,3), so the tab at 1 ends at 3 and the tabs in between shift up by one.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (index in fromPosition until toPosition) {
                Collections.swap(tabList, index, index + 1)
            }
        } else {
            // A backward move works the same way. For example, 3 to 1 swaps (3,2) and then (2,1).
            for (index in fromPosition downTo toPosition + 1) {
                Collections.swap(tabList, index, index - 1)
            }
        }
        isReordered = true
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemCount(): Int {
        return  tabList.size
    }
}
