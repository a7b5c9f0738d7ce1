/*
 * Binds market goods into an asset view for a paging list, in one of two modes fixed at
 * construction by the factory: plain goods or lease. The view, the mode and an optional zone id
 * travel together in the sealed DataSource, so bind and the click listener branch on the same
 * value. bind stores the item as the current goods and fills the view in full form for goods or
 * compact form for lease. A click reports the zone when one is set, then opens the goods page with
 * the stored item: on the rent tab in lease mode, with no preset tab otherwise.
 */
package app.market.goods

import app.assetview.bindMarketGoods
import app.assetview.bindMarketGoodsCompact
import app.paging.PagingViewHolder
import app.resources.ColorRes
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.view.goodsList.AssetView
import tracking.Tracker
import utils.clicks
import extensions.resolveColor
import extensions.toLaunchable

class AssetGoodsHolder private constructor(private val dataSource: DataSource): PagingViewHolder<MarketGoods>(dataSource.view) {

    companion object Factory {
        fun createGoods(view: AssetView, zoneId: String?): AssetGoodsHolder {
            return AssetGoodsHolder(DataSource.Goods(view, zoneId))
        }

        fun createLease(view: AssetView, zoneId: String?): AssetGoodsHolder {
            return AssetGoodsHolder(DataSource.Lease(view, zoneId))
        }
    }

    private val context = dataSource.view.context

    /**
     * Set only by bind, so bind must run before any click reaches the listener, or reading it
     * throws.
     */
    private lateinit var currentGoods: MarketGoods

    init {
        dataSource.view.clicks {
            // A null zone id skips reporting, but the goods page still opens.
            dataSource.zoneId?.let { Tracker.reportZone(it) }
            when (dataSource) {
                is DataSource.Goods -> {
                    MarketGoodsRouter.launchFromMarketGoods(context.toLaunchable(), currentGoods.id, currentGoods.game, null, currentGoods, currentGoods.toFilterItemMap())
                }
                is DataSource.Lease -> {
                    MarketGoodsRouter.launchFromMarketGoods(context.toLaunchable(), currentGoods.id, currentGoods.game, MarketGoodsRouter.MarketGoodsTab.RENT, currentGoods, currentGoods.toFilterItemMap())
                }
            }
        }

        with (dataSource.view) {
            moreTextColor = this@AssetGoodsHolder.resolveColor(ColorRes.moreText)
        }
    }

    override fun bind(dataPosition: Int, item: MarketGoods) {
        currentGoods = item
        // Copied to a local so the smart cast to each DataSource subtype applies.
        when (val source = dataSource) {
            is DataSource.Goods -> {
                source.view.bindMarketGoods(item)
            }
            is DataSource.Lease -> {
                source.view.bindMarketGoodsCompact(item)
            }
        }
    }

    sealed interface DataSource {
        val view: AssetView
        val zoneId: String?

        data class Goods(override val view: AssetView, override val zoneId: String?): DataSource
        data class Lease(override val view: AssetView, override val zoneId: String?): DataSource
    }
}
