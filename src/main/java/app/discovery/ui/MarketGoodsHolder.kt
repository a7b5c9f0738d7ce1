/*
 * Shows one market goods entry in a paged asset card and reports taps on it. Each bind stores the
 * item, so the click handler set once in init forwards whatever goods is shown now.
 */
package app.discovery.ui

import app.paging.PagingViewHolder
import util.setClickAction
import app.like.formatCurrencyFromDefaultString
import app.assetview.bindMarketGoods
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.AssetView

class MarketGoodsHolder(
  private val containerView: AssetView,
  private val onSelected: (MarketGoods) -> Unit
) : PagingViewHolder<MarketGoods>(containerView) {
  private lateinit var currentGoods: MarketGoods

  init {
    containerView.setClickAction {
      onSelected(currentGoods)
    }
  }

  override fun bind2(dataPosition: Int, item: MarketGoods) {
    currentGoods = item
    containerView.bindMarketGoods(item)
    // Falls back to the lowest sell price when no display price is set.
    containerView.priceText = (item.displayPrice ?: item.sellMinPrice).formatCurrencyFromDefaultString()
  }
}
