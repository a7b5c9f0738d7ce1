package com.netease.buff.market_goods.ui.marketGoods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.BuyOrderRouter
import app.listing.router.CollectionNavigator
import app.market.filter.MarketFilterManager
import app.market.related.ActionType
import app.market.related.ActionViewHolder
import app.market.related.PlaceholderViewHolder
import app.market.related.RelatedGoodsViewHolder
import app.market.request.MarketGoodsInfoRequest
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.R
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.csgo.collections.ui.relatedGoods.MarketGoodsRelatedCollectionsActivity
import com.netease.buff.databinding.ItemActionBinding
import com.netease.buff.databinding.MarketGoodsPageBinding
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.MarketGoodsHeader
import com.netease.buff.market.model.MarketGoodsRelative
import com.netease.buff.market_goods.model.Tab
import com.netease.buff.market_goods.ui.tab_manager.TabManagerActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import config.GameTypeChecker
import deal.action.GoodsAction
import extensions.launchOnUI
import extensions.show
import features.FeatureSwitches
import market.tabs.MarketTabList
import requests.GoodsTabListRequest
import ui.dialog.BaseAdapter

/**
 * The goods page: one goods of the market and its tabs. Opened by [MarketGoodsRouter], which hands
 * over a [MarketGoodsRouter.MarketGoodsActivityArg] under [MarketGoodsRouter.ARG_KEY]; the tabs
 * are built once the goods info is loaded, from the goods page's tab table ([GoodsAction]): those
 * the goods and the game offer, in the order the user saved (`goods_tab_list`, changed in the
 * [TabManagerActivity] that the toolbar opens). Above the tabs the goods' variants
 * ([RelatedGoodsViewHolder]) switch to another variant's page; the toolbar's action sheet
 * ([ActionViewHolder]) offers the Steam market, help, wiki, sharing and the related goods; the
 * bottom bar holds the user-show publish button ([bottomView]) and creates a buy order.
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

    private lateinit var pageBinding: MarketGoodsPageBinding

    /** The goods' tabs the server lists, in the user's order (empty until loaded). */
    private var tabList: List<Tab> = emptyList()

    /** The tab table entry of each page shown, by page id. */
    private val actionsById = LinkedHashMap<Long, GoodsAction>()

    private var goods: MarketGoods? = null

    private val tabManager = registerForActivityResult(TabManagerActivity.TabContract()) { result ->
        if (result != null) applyTabOrder(result.allTabsWithOrder, result.targetTabId)
    }

    /** The user-show publish button; the user-show tab sets it up and shows it while shown. */
    override val bottomView: View? get() = if (::pageBinding.isInitialized) pageBinding.publishButton else null

    override fun getUnifyHelper(): MarketFilterManager = filterManager

    override fun getSelectionBarPadding(): Int = if (::pageBinding.isInitialized) pageBinding.bottomBar.height else 0

    override fun addOffsetListener(listener: (Int) -> Unit) {
        offsetListeners += listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The variants go above the pager and the bottom bar below it, in the pager's place.
        pageBinding = MarketGoodsPageBinding.inflate(layoutInflater)
        val root = viewPager.parent as ViewGroup
        val params = viewPager.layoutParams
        root.removeView(viewPager)
        pageBinding.pagerContainer.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.addView(pageBinding.root, params)
        pageBinding.bottomBar.addOnLayoutChangeListener { v, _, top, _, _, _, oldTop, _, _ ->
            if (top != oldTop) offsetListeners.forEach { it(v.height) }
        }
        pageBinding.createBuyOrder.setOnClickListener {
            goods?.let { BuyOrderRouter.startBuyOrder(this, it.id, it.game) }
        }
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
            is OkResult -> {
                // Without the saved order the tabs keep the table's order.
                tabList = (GoodsTabListRequest(arg.goodsId).fetch() as? OkResult)?.data?.data?.tabs.orEmpty()
                showGoods(result.data.goods)
            }
        }
    }

    /** Builds the tabs of [goods] in the saved order, its variants and toolbar actions, and opens the tab the router asked for. */
    private fun showGoods(goods: MarketGoods) {
        this.goods = goods
        pageBinding.goodsName.text = goods.name
        val order = tabList.map { it.tabId.id }
        val tabs = goodsActions(goods).sortedBy { action -> order.indexOf(action.id).takeIf { it >= 0 } ?: Int.MAX_VALUE }
        tabs.forEach { actionsById[it.getKey()] = it }
        adapter.setPages(tabs.map { TabPage(it.route(), it.title, it.getKey()) })
        viewPager.offscreenPageLimit = tabs.size - 1
        showVariants(MarketGoodsHeader[goods])
        viewToolbarIcon1.setImageResource(R.drawable.ic_more)
        viewToolbarIcon1.contentDescription = getString(R.string.goods_action_more)
        viewToolbarIcon1.show()
        viewToolbarIcon1.setOnClickListener { showActions(goods) }
        if (tabList.isNotEmpty()) {
            viewToolbarIcon2.setImageResource(R.drawable.ic_tab_manage)
            viewToolbarIcon2.contentDescription = getString(R.string.goods_tab_manage)
            viewToolbarIcon2.show()
            viewToolbarIcon2.setOnClickListener { openTabManager(goods) }
        }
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

    /** The tab of the router that the page shown stands for, or null (a tab the router has no name for). */
    private fun currentTab(): MarketGoodsRouter.MarketGoodsTab? {
        val id = adapter.pages.getOrNull(viewPager.currentItem)?.id ?: return null
        return MarketGoodsRouter.MarketGoodsTab.entries.firstOrNull { Tab.TabSealedId.Selling.fromTab(it).id.toLong() == id }
    }

    /** Lists the variants of [header] (when it has others), four a row; a tap on another opens its page on the same tab. */
    private fun showVariants(header: MarketGoodsHeader) {
        val variants = header.relatedGoods?.takeIf { it.size > 1 } ?: return
        val columns = 4
        pageBinding.variants.layoutManager = GridLayoutManager(this, columns)
        pageBinding.variants.adapter = object : RecyclerView.Adapter<BaseAdapter.ViewHolder<*>>() {
            override fun getItemCount(): Int = (variants.size + columns - 1) / columns * columns

            override fun getItemViewType(position: Int): Int = if (position < variants.size) 0 else 1

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.ViewHolder<*> {
                val view = TextView(parent.context).apply {
                    gravity = android.view.Gravity.CENTER
                    val padding = (6 * resources.displayMetrics.density).toInt()
                    setPadding(padding, padding, padding, padding)
                    layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return if (viewType == 0) {
                    RelatedGoodsViewHolder(header.goodsId, header.game, header, view, ::openVariant, ::currentTab)
                } else PlaceholderViewHolder(view)
            }

            override fun onBindViewHolder(holder: BaseAdapter.ViewHolder<*>, position: Int) {
                when (holder) {
                    is RelatedGoodsViewHolder -> holder.bind(position, variants[position])
                    is PlaceholderViewHolder -> holder.bind(position, Unit)
                }
            }
        }
        pageBinding.variants.show()
    }

    /** Opens the page of the variant [item] (named [text]) on [tab] with this page's filters, in this page's place. */
    @Suppress("UNUSED_PARAMETER")
    private fun openVariant(gameId: String, header: MarketGoodsHeader, view: TextView, item: MarketGoodsRelative, text: String, tab: MarketGoodsRouter.MarketGoodsTab) {
        MarketGoodsRouter.launchActivity(this, item.goodsId, tab, gameId, header.copy(goodsId = item.goodsId, name = text), arg.marketFilter)
        finish()
    }

    /** The action sheet of [goods]: one row an action it offers ([ActionType.of]). */
    private fun showActions(goods: MarketGoods) {
        val dialog = BottomSheetDialog(this)
        val actions = ActionType.of(goods)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = object : RecyclerView.Adapter<ActionViewHolder>() {
            override fun getItemCount(): Int = actions.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder =
                ActionViewHolder(ItemActionBinding.inflate(layoutInflater, parent, false), goods, window.decorView, dialog::dismiss, ::openRelatedGoods)

            override fun onBindViewHolder(holder: ActionViewHolder, position: Int) = holder.bind(actions[position])
        }
        dialog.setContentView(list)
        dialog.show()
    }

    /** Opens the goods related to [goods]: the collections it comes in, or the goods it holds. */
    private fun openRelatedGoods(goods: MarketGoods, launchable: ActivityLaunchable) {
        launchable.startLaunchableActivity(Intent(launchable.launchableContext, MarketGoodsRelatedCollectionsActivity::class.java)
            .putExtra(CoreSettings.ARG_KEY, CollectionNavigator.RelatedGoodsArgs(goods.id, goods.name)), null)
    }

    /** Opens the tab manager with the server's tabs in the user's order, those this page shows marked. */
    private fun openTabManager(goods: MarketGoods) {
        val titles = actionsById.values.associate { it.id to it.title }
        val tabs = tabList.map { tab -> titles[tab.tabId.id]?.let { tab.copy(text = it) } ?: tab }
        val shown = tabs.filter { it.tabId.id in titles }.map { it.tabId }.toSet()
        tabManager.launch(TabManagerActivity.InputArgs(tabs, shown, goods.id, goods.game))
    }

    /** Puts the pages in the order of [tabs] and shows the one of [targetTabId] (the current one when null). */
    private fun applyTabOrder(tabs: List<Tab>, targetTabId: Int?) {
        tabList = tabs
        val order = tabs.map { it.tabId.id.toLong() }
        val current = adapter.pages.getOrNull(viewPager.currentItem)?.id
        val pages = adapter.pages.sortedBy { page -> order.indexOf(page.id).takeIf { it >= 0 } ?: Int.MAX_VALUE }
        adapter.setPages(pages)
        val target = targetTabId?.toLong() ?: current
        pages.indexOfFirst { it.id == target }.takeIf { it >= 0 }?.let { viewPager.currentItem = it }
    }
}
