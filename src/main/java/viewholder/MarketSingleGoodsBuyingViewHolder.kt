package viewholder

import app.order.callback.OrderListener
import buyorder.supply.BaseGoodsBuyingViewHolder
import com.netease.buff.buyOrder.view.GoodsItemFullWidthBuyingCompactView
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.MarketGoods
import extensions.formatPrice

/**
 * A row of the buy orders on [goods]: the goods' icon and name, the price and the number still
 * wanted, with the Supply button. [showSpecificTags] (the goods page shows no filter bar) lists the
 * styles the order asks for under the name. [contract] hears of orders that were acted on.
 */
class MarketSingleGoodsBuyingViewHolder(
    private val goods: MarketGoods,
    private val view: GoodsItemFullWidthBuyingCompactView,
    contract: OrderListener,
    private val showSpecificTags: Boolean
) : BaseGoodsBuyingViewHolder(view, contract) {

    override fun bindItem(position: Int, item: BuyOrder) {
        view.setIcon(item.iconUrl ?: goods.goodsInfo.iconUrl)
        view.setName(goods.name)
        view.setDescription(if (showSpecificTags) item.specificTags.joinToString(" ") { it.text } else null)
        view.setPrice(formatPrice(item.price))
        view.setStateText("×${item.remainingCount}")
        setupPrimaryButtonAdjust()
    }

    /** The orders listed are all on the page's own goods. */
    override suspend fun getBuyOrderMarketGoods(): MarketGoods = goods
}
