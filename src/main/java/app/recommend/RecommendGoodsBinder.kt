/*
 * Binds recommended goods items into a RecommendGoodsView inside a paging list and handles taps on
 * it. bind stores the item and renders it, and a single click listener set up in init always reads
 * the most recently stored item. A tap opens the market goods page, passing the goods id, its
 * short game name and a header built from the goods fields. It then records the recommendation
 * click, but only when needToLog is true and logPageName is not null.
 */
package app.recommend

import tracking.EntryTracker
import recommend.RecommendScene
import app.game.GameConfig
import app.paging.PagingViewHolder
import util.launchable
import extensions.onClick

import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.MarketGoodsHeader
import com.netease.buff.market.recommend.model.RecommendGoodsItem
import com.netease.buff.market.recommend.ui.RecommendGoodsView

class RecommendGoodsBinder(val view: RecommendGoodsView, val recommendScene: RecommendScene, val logPageName: String?, val fromGoodsId: String? = null,
                           val needToLog: Boolean = true) : PagingViewHolder<RecommendGoodsItem>(view) {

    private var currentItem: RecommendGoodsItem? = null

    override fun bind(dataPosition: Int, item: RecommendGoodsItem) {
        this.currentItem = item
        view.render(item)
    }

    init {
        view.onClick {
            // A tap before any bind, or on an item without goods, does nothing.
            val goods = currentItem?.goods ?: return@onClick
            val context = view.context
            MarketGoodsRouter.launchActivity(context.launchable(), goods.id, gameId = GameConfig.findGameName(goods.appId), initGoodsInfo = MarketGoodsHeader.create(goods.id, goods.appId, goods.name, goods.iconUrl))
            if (needToLog) {
                val pageName = logPageName
                if (pageName != null) {
                    EntryTracker.trackRecommendClick(pageName, recommendScene, goods.game, goods.id, fromGoodsId)
                }
            }
        }
    }
}
