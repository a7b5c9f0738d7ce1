/*
 * Keeps the listings of a batch purchase in one mutable list, sorted by the current sort, and
 * binds one row per listing. setItems replaces the whole list, sorts it and refreshes the pay bar.
 * applySort only reorders, so it leaves the bar alone, since the count and total stay the same.
 * removeItem drops one row and refreshes the bar.
 */
package orderlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.databinding.BatchBuyDetailItemBinding
import com.netease.buff.databinding.BatchBuyPayBarBinding
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import currency.formatCurrency
import util.toCents
import util.toDoubleOr

/**
 * The listings picked for a batch purchase of [goods], one row each with its wear and price, in
 * the order of the chosen [SortType]. The pay bar's button shows how many are bought and their
 * total.
 */
class BatchBuyAdapter(
    private val goods: MarketGoods,
    private val payBar: BatchBuyPayBarBinding
) : RecyclerView.Adapter<BatchBuyAdapter.Holder>() {

    /** The listings still in the list, in the shown order. */
    val orders: MutableList<SellOrder> = mutableListOf()

    /**
     * Recomputed on every read, so the ids follow the list's current order and removals.
     */
    val orderIds: List<String>
        get() = orders.map { it.id }

    /**
     * Stays PRICE_ASC until applySort changes it; setItems sorts new items by whatever is set.
     */
    private var sort: SortType = SortType.PRICE_ASC

    fun setItems(items: MutableList<SellOrder>) {
        orders.clear()
        orders.addAll(items)
        sortOrders()
        notifyDataSetChanged()
        updatePayBar()
    }

    fun applySort(sort: SortType) {
        this.sort = sort
        sortOrders()
        notifyDataSetChanged()
    }

    /**
     * An out-of-range position is ignored, so a stale position removes nothing.
     */
    fun removeItem(position: Int) {
        if (position !in orders.indices) return
        orders.removeAt(position)
        notifyItemRemoved(position)
        updatePayBar()
    }

    /**
     * A price or wear that does not parse counts as 0.0, so it sorts first in ascending order.
     * sortBy is stable, so equal keys keep their earlier order.
     */
    private fun sortOrders() {
        val price = { order: SellOrder -> order.price.toDoubleOr(0.0) }
        val wear = { order: SellOrder -> order.assetInfo.paintWear.toDoubleOr(0.0) }
        when (sort) {
            SortType.PRICE_ASC -> orders.sortBy(price)
            SortType.PRICE_DESC -> orders.sortByDescending(price)
            SortType.PAINT_WEAR_ASC -> orders.sortBy(wear)
            SortType.PAINT_WEAR_DESC -> orders.sortByDescending(wear)
        }
    }

    private fun updatePayBar() {
        // The total is summed in cents and divided by 100 only for display.
        val totalCents = orders.sumOf { it.price.toDoubleOr(0.0).toCents() }
        payBar.submit.setButtonText(
            payBar.root.context.getString(R.string.batch_buy_pay_total, orders.size, formatCurrency(totalCents / 100.0))
        )
    }

    override fun getItemCount(): Int = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(BatchBuyDetailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        // A listing without a wear value shows the goods' name instead.
        holder.binding.paintWear.text = order.assetInfo.paintWear ?: goods.name
        holder.binding.price.text = formatCurrency(order.price.toDoubleOr(0.0))
    }

    /** One listing's row. */
    class Holder(val binding: BatchBuyDetailItemBinding) : RecyclerView.ViewHolder(binding.root)
}
