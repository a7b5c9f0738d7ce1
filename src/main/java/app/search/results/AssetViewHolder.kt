/*
 * Binds a goods entry from the search results into an AssetView and sends clicks back to the
 * constructor callback with the bound item.
 */
package app.search.results

import app.scan.model.ListItem
import app.assetview.bindMarketGoods
import com.netease.buff.R
import util.setClickAction
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.AssetView

/**
 * 饰品视图类
 */
class AssetViewHolder(val assetView: AssetView, private val onItemClick: (ListItem.GoodsItem) -> Unit) :
    SearchResultViewHolder(assetView) {

    /**
     * Items that are not GoodsItem are skipped, so the view keeps whatever it showed before. The
     * click action is set again on each bind with the item just bound.
     */
    override fun bind(searchResultItem: ListItem) {
        (searchResultItem as? ListItem.GoodsItem)?.let {
            bindGoods(it.goodsInfo)
            assetView.setClickAction {
                onItemClick(it)
            }
        }
    }

    /**
     * 绑定饰品信息
     */
    private fun bindGoods(goodsInfo: MarketGoods) {
        assetView.bindMarketGoods(goodsInfo)
        // This runs after bindMarketGoods, so if that call also sets this colour, this value is
        // the one that stays.
        assetView.moreTextColor = assetView.context.getColor(R.color.moreText)
    }
}
