package com.netease.buff.market_goods.ui.marketGoods

import android.os.Bundle
import android.view.View
import app.market.filter.MarketFilterManager
import app.market.request.MarketGoodsInfoRequest
import com.netease.buff.R
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market_goods.model.Tab
import com.netease.buff.market_goods.ui.goodsSelling.MarketSingleGoodsSellingContainerFragment
import selling.LocalSellingType
import app.listing.router.BuyOrderRouter
import extensions.launchOnUI
import market.dealhistory.DealHistoryFragment
import app.pricehistory.PriceHistoryFragment

/**
 * The goods page: one goods of the market and its tabs. Opened by [MarketGoodsRouter], which hands
 * over a [MarketGoodsRouter.MarketGoodsActivityArg] under [MarketGoodsRouter.ARG_KEY]; the tabs
 * are built once the goods info is loaded: on sale, buy orders, deals and price trend (the pages
 * of `deal.action.GoodsAction` that build).
 */
class MarketGoodsActivity : TabsActivity(), MarketGoodsRouter.Host {

    private val arg: MarketGoodsRouter.MarketGoodsActivityArg by lazy {
        CoreSettings.get<MarketGoodsRouter.MarketGoodsActivityArg>(intent, MarketGoodsRouter.ARG_KEY)!!
    }

    /** The pages start empty: they wait for the goods. */
    override val pages: List<TabPage> = emptyList()

    override val delayedRendering = false

    /** The filters that the tabs of this page share, starting from those the router passed. */
    val filterManager: MarketFilterManager by lazy {
        MarketFilterManager().apply { restoreFilters(arg.marketFilter) }
    }

    /** Same as [filterManager]. */
    val linkProvider: MarketFilterManager get() = filterManager

    /** Same as [filterManager]. */
    fun getFilterController(): MarketFilterManager = filterManager

    private val offsetListeners = mutableListOf<(Int) -> Unit>()

    override val bottomView: View? = null

    override fun getUnifyHelper(): MarketFilterManager = filterManager

    override fun getSelectionBarPadding(): Int = 0

    override fun addOffsetListener(listener: (Int) -> Unit) {
        offsetListeners += listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val header = arg.header
        if (header != null) toolbar.setTitle(header.name) else toolbar.setTitle(R.string.market_goods_title)
        loadGoods()
    }

    private fun loadGoods() = launchOnUI {
        when (val result = MarketGoodsInfoRequest(arg.goodsId).fetch()) {
            is MessageResult -> {
                toastShort(result.message)
                finish()
            }
            is OkResult -> showGoods(result.data.goods)
        }
    }

    /** Builds the tabs of [goods] and opens the one the router asked for. */
    private fun showGoods(goods: MarketGoods) {
        toolbar.setTitle(goods.name)
        val tabs = listOf(
            Triple(Tab.TabSealedId.Selling.id, getString(R.string.market_goods_tab_selling), MarketSingleGoodsSellingContainerFragment.newInstance(
                goods, arg, MarketSingleGoodsSellingContainerFragment.SingleGoodsSellingArg(LocalSellingType.SELL), Tab.TabSealedId.Selling.id.toLong()
            )),
            Triple(Tab.TabSealedId.Buying.id, getString(R.string.market_goods_tab_buying), BuyOrderRouter.buyOrders(goods)),
            Triple(Tab.TabSealedId.SoldHistory.id, getString(R.string.dealHistory_title), DealHistoryFragment.newInstance(goods, Tab.TabSealedId.SoldHistory.id.toLong())),
            Triple(Tab.TabSealedId.PriceTrend.id, getString(R.string.market_goods_tab_price_trend), PriceHistoryFragment.newInstance(goods, Tab.TabSealedId.PriceTrend.id.toLong())),
        )
        adapter.setPages(tabs.map { (id, title, fragment) -> TabPage(fragment, title, id.toLong()) })
        viewPager.offscreenPageLimit = tabs.size - 1
        val initialTab = arg.tab ?: return
        val index = tabs.indexOfFirst { it.first == Tab.TabSealedId.Selling.fromTab(initialTab).id }
        if (index >= 0) {
            viewPager.currentItem = index
        }
    }
}
