/*
 * Fills a full-width goods row from one rent-out bill order, calling all five setters on every
 * bind.
 */
package store.shelf.lease

import app.like.formatCurrencyFromDefault
import app.paging.PagingViewHolder
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import java.text.DateFormat
import java.util.Date

/** A rent-out order: its goods, price, state and, when set, the time the item comes back. */
class RentOutItemViewHolder(private val view: GoodsItemFullWidthView) : PagingViewHolder<BillOrder>(view) {

    override fun render(dataPosition: Int, item: BillOrder) {
        val goods = item.goods
        view.setIcon(goods?.iconUrl)
        view.setName(goods?.name ?: "")
        // rentReturnTime is in seconds and Date expects milliseconds, so 90 becomes 90000. It is
        // formatted in the device locale's short date and time, and a null time passes null.
        view.setDescription(item.rentReturnTime?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(it * 1000)) })
        view.setPrice(item.price.formatCurrencyFromDefault)
        view.setStateText(item.stateText)
    }
}
