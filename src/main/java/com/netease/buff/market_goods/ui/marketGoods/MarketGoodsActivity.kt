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
import config.GameTypeChecker
import deal.action.GoodsAction
import extensions.launchOnUI
import features.FeatureSwitches
import market.tabs.MarketTabList

/**
 * The goods page: one goods of the market and its tabs. Opened by [MarketGoodsRouter], which hands
 * over a [MarketGoodsRouter.MarketGoodsActivityArg] under [MarketGoodsRouter.ARG_KEY]; the tabs
 * are built once the goods info is loaded, from the goods page's tab table ([GoodsAction]): those
 * the goods and the game offer.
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
        val tabs = goodsActions(goods)
        adapter.setPages(tabs.map { TabPage(it.route(), it.title, it.getKey()) })
        viewPager.offscreenPageLimit = tabs.size - 1
        // The trade-up mode opens on the contracts tab, where the sell orders are picked.
        if (arg.mode == MarketGoodsRouter.MarketGoodsMode.TRADE_UP_CONTRACT) {
            tabs.indexOfFirst { it is GoodsAction.BrameDorContract }.takeIf { it >= 0 }?.let { viewPager.currentItem = it }
        }
        val initialTab = arg.tab ?: return
        val index = tabs.indexOfFirst { it.id == Tab.TabSealedId.Selling.fromTab(initialTab).id }
        if (index >= 0) {
            viewPager.currentItem = index
        }
    }

    /**
     * The tabs of [goods], in the order of their ids' declaration: on sale, urgent sale, rent and
     * packages where the game allows them, buy orders, deals, price trend, user shows, the
     * paint-wear rank for goods that are ranked, recommendations, and trade-up contracts where
     * they are open.
     */
    private fun goodsActions(goods: MarketGoods): List<GoodsAction> {
        fun offered(id: Tab.TabSealedId, title: String) = MarketTabList.isTabVisible(goods.game, Tab(id, title))
        val actions = mutableListOf<GoodsAction>()
        actions += GoodsAction.Selling(goods, arg, Tab.TabSealedId.Selling.id, getString(R.string.market_goods_tab_selling))
        getString(R.string.market_goods_tab_urgent_selling).let {
            if (offered(Tab.TabSealedId.UrgentSelling, it)) actions += GoodsAction.UrgentSelling(goods, arg, Tab.TabSealedId.UrgentSelling.id, it)
        }
        getString(R.string.market_goods_tab_rent).let {
            if (offered(Tab.TabSealedId.Rent, it)) actions += GoodsAction.Rent(goods, arg, Tab.TabSealedId.Rent.id, it)
        }
        getString(R.string.market_goods_tab_pack_selling).let {
            if (goods.hasPackageSelling && offered(Tab.TabSealedId.PackageSelling, it)) actions += GoodsAction.PackSelling(goods, Tab.TabSealedId.PackageSelling.id, it)
        }
        actions += GoodsAction.GoodsBuying(goods, Tab.TabSealedId.Buying.id, getString(R.string.market_goods_tab_buying))
        actions += GoodsAction.DealHistory(goods, Tab.TabSealedId.SoldHistory.id, getString(R.string.dealHistory_title))
        actions += GoodsAction.PriceHistory(goods, Tab.TabSealedId.PriceTrend.id, getString(R.string.market_goods_tab_price_trend))
        actions += GoodsAction.UserShow(goods, Tab.TabSealedId.UserShow.id, getString(R.string.market_goods_tab_user_show))
        if (goods.hasRank) {
            actions += GoodsAction.PaintWearRank(goods, Tab.TabSealedId.PaintWearRank.id, getString(R.string.market_goods_tab_wear_rank))
        }
        actions += GoodsAction.RelatedNews(goods, arg, Tab.TabSealedId.Recommend.id, getString(R.string.market_goods_tab_recommend))
        if (GameTypeChecker.supportsBrameDorContract() && (FeatureSwitches.isBrameDorContractEnabled() || GameTypeChecker.isBrameDorContractOpenToAll())) {
            actions += GoodsAction.BrameDorContract(goods, arg, getString(R.string.market_goods_tab_contract))
        }
        return actions
    }
}
