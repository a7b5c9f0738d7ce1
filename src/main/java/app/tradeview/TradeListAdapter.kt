/*
 * Shows a mixed trade list of section headers, trade entries and Steam account headers in a
 * RecyclerView. getItemViewType maps each OrderGroup to a view type, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder casts the item back for it. submitList replaces the
 * contents and lets DiffUtil dispatch the changes, matching entries by id.
 */
package app.tradeview

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.SteamAccountBinding
import com.netease.buff.databinding.TradeHeaderBinding
import billorder.OrderGroup
import com.netease.buff.tradeCenter.view.TradeItemView
import com.netease.buff.tradeCenter.view.TradeViewHolder
import util.layoutInflater

class TradeListAdapter(items: List<OrderGroup> = emptyList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * A copy of the constructor list, which submitList clears and refills in place.
     */
    val items: MutableList<OrderGroup> = items.toMutableList()

    class TradeDiffCallback(private val oldList: List<OrderGroup>, private val newList: List<OrderGroup>) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Identity is by id alone. With detectMoves on, an entry whose id reappears at another
            // position is reported as a move.
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // 内容始终视为已变化，匹配的条目都会重新绑定
            return false
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // These numbers must match getItemViewType: 0 for a header, 1 for a trade entry, 2 for
            // a Steam account.
            0 -> TradeHeaderViewHolder(TradeHeaderBinding.inflate(parent.layoutInflater(), parent, false))
            1 -> TradeViewHolder(TradeItemView(parent.context))
            2 -> SteamAccountViewHolder(SteamAccountBinding.inflate(parent.layoutInflater(), parent, false))
            else -> {
                throw IllegalArgumentException("unexpected viewType $viewType")
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is neither Data nor SteamAccountHeader falls to type 0, so the header cast
        // in onBindViewHolder expects it to be an OrderGroupKind.
        return if (items[position] is OrderGroup.Data) 1 else if (items[position] is OrderGroup.SteamAccountHeader) 2 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TradeHeaderViewHolder) {
            holder.bind(items[position] as OrderGroup.OrderGroupKind)
        } else if (holder is TradeViewHolder) {
            holder.bind(items[position] as OrderGroup.Data)
        } else if (holder is SteamAccountViewHolder) {
            holder.bind(items[position] as OrderGroup.SteamAccountHeader)
        }
    }

    fun submitList(newItems: List<OrderGroup>) {
        // The diff runs against the current items before they are cleared, because the callback
        // reads that same list. Dispatching after the refill lets rebinding read the new items.
        val diff = DiffUtil.calculateDiff(TradeDiffCallback(items, newItems), true)
        items.clear()
        items.addAll(newItems)
        diff.dispatchUpdatesTo(this)
    }
}
