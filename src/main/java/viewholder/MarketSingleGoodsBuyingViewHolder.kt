package viewholder

import androidx.recyclerview.widget.RecyclerView
import app.order.callback.OrderListener
import app.paging.PagingItemBinder
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.formatPrice

/**
 * A row of the buy orders on [goods]: the goods' icon and name, the price and the number still
 * wanted. [showSpecificTags] (the goods page shows no filter bar) lists the styles the order asks
 * for under the name. [contract] hears of orders that were acted on.
 */
class MarketSingleGoodsBuyingViewHolder(
    private val goods: MarketGoods,
    private val view: GoodsItemFullWidthView,
    private val contract: OrderListener,
    private val showSpecificTags: Boolean
) : RecyclerView.ViewHolder(view), PagingItemBinder<BuyOrder> {

    lateinit var data: BuyOrder

    override fun bind(dataPosition: Int, item: BuyOrder) {
        data = item
        view.setIcon(item.iconUrl ?: goods.goodsInfo.iconUrl)
        view.setName(goods.name)
        view.setDescription(if (showSpecificTags) item.specificTags.joinToString(" ") { it.text } else null)
        view.setPrice(formatPrice(item.price))
        view.setStateText("×${item.remainingCount}")
    }
}
