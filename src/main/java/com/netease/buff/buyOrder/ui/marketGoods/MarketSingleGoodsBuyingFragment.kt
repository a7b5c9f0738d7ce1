/*
 * Shows the buy orders for one market goods item as a paged list, with a filter bar placed in the
 * search-bar slot. The goods is read lazily from the "_arg" argument. initSearchBar builds side
 * filters from the goods' history and paint-wear data, binds them to a MarketFilterBarView and
 * refreshes the adapter. A search from the bar stores its filters on the adapter and reloads, and
 * performRequest sends those filters with GoodsBuyOrdersRequest. Two receivers registered in
 * onPostInitialize and unregistered in onDestroyView reload on refresh events and copy filter
 * changes from other pages of the same session into the bar.
 */
package com.netease.buff.buyOrder.ui.marketGoods

import search.SearchCallback
import timing.Timing as RefreshTimer
import app.market.filterconfig.FilterCategoryWrapper
import app.market.filterconfig.PaintWearRange
import app.order.callback.OrderListener
import app.paging.SelectionPolicy
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.netease.buff.buyOrder.view.GoodsItemFullWidthBuyingCompactView
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.activity.market.util.MarketFilterItem
import app.market.filter.MarketFilterManager
import app.market.filter.MarketPage
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.search.MarketFilterBarView
import com.netease.buff.market.search.model.FadeRange
import com.netease.buff.R
import app.listing.router.BuyOrderRouter
import refresh.RefreshManager
import app.market.request.FilteredInventoryRequest
import request.GoodsBuyOrdersRequest
import viewholder.MarketSingleGoodsBuyingViewHolder
import tags.AssetTagType
import extensions.resolveColor
import app.userinfo.config.UserInfoConfigStore

@Keep
class MarketSingleGoodsBuyingFragment : ListFragment() {

    companion object {

        /**
         * Kept in the companion, so one throttle is shared by every instance of this fragment: 15
         * * 60 * 1000 = 900,000 ms.
         */
        private var inventoryRefreshTimer = RefreshTimer.Throttle(15 * 60 * 1000L)
    }

    /**
     * Set only after filters are bound, and passed negated to each view holder created afterwards.
     */
    private var filterBarVisible = false

    /**
     * Kept so MarketFilterUnifyReceiver can push filters into the bar; null until initSearchBar
     * runs.
     */
    private var filterBarView: MarketFilterBarView? = null

    override val emptyTextResId = R.string.buyOrder_emptyList_noMore

    override val endedTextResId = R.string.buyOrder_empty_noMore

    /**
     * The same ended text is used whether or not filters are active.
     */
    override val endedFilteredTextResId = endedTextResId

    override val hasSearchBar = true

    override val titleTextResId = R.string.buyOrder_title_singleGoods

    override val inPager = true

    override val hasNavBar = false

    override val hasToolbar = false

    override val listDividerColor: Int by lazy { this.resolveColor(R.attr.colorBackgroundCard) }

    override val listDividerMargins: Boolean = false

    override val monitorCurrencyChanges: Boolean = true

    override val showSelectionBar: Boolean = false

    override val basePageSize = 20

    /**
     * Deserialized on first access; the !! calls throw if the argument is missing, is not
     * GoodsParams, or its bytes fail to parse.
     */
    private val goods: MarketGoods by lazy {
        CoreSettings.let {
            val params = this@MarketSingleGoodsBuyingFragment.arguments?.getSerializable("_arg") as? BuyOrderRouter.GoodsParams
            MarketGoods.fromJsonBytes(params!!.bytes())!!
        }
    }

    /**
     * Set only when the host activity implements MarketGoodsRouter.Host; while null, the bar
     * starts with no filters and other-page sync never matches.
     */
    private var unifyHelper: MarketFilterManager? = null

    private val viewHolderContract = object : OrderListener {

        override fun onConfirm() {
            adapter.refresh()
        }

        // Removes only the chosen order from the loaded data, and fetches again only when that
        // removal leaves the adapter empty.
        override fun onOrderSelected(orderId: String) {
            adapter.removeItem(orderId)

            if (adapter.isDataEmpty()) {
                adapter.refresh()
            }
        }
    }

    override fun initSearchBar() {
        // Clearing first means repeated calls leave a single filter bar in the container.
        viewSearchBarContainer.removeAllViews()
        val filterBarView = MarketFilterBarView(buffActivity)
        viewSearchBarContainer.addView(filterBarView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        unifyHelper = (buffActivity as? MarketGoodsRouter.Host)?.getUnifyHelper()

        val historyFilterByAssetTagsBuyOrder = if (goods.goodsInfo.isAssetTagFilterEnabled()) {
            goods.historyFilterByAssetTagsBuyOrder
        } else {   // 不支持资产标签筛选时去掉 UNLOCK_STYLE 标签
            goods.historyFilterByAssetTagsBuyOrder?.filter { it.key != AssetTagType.UNLOCK_STYLE.value }
        }

        val fadeRange = FadeRange.Config.fromGoods(goods)
        // The paint-wear range is passed only when the goods supports paint wear, matching the
        // check in validPaintWearConfig.
        val filterResult = MarketFilterBarView.createSideFilters(
                goods.game, historyFilterByAssetTagsBuyOrder, false,
                paintSeedFilters = goods.historyFilterByPaintSeedBuyOrder,
                paintWearChoices = getPaintWearChoicesAppendUnLimitedValue(),
                paintWearRange = if (goods.goodsInfo.supportsPaintWear()) goods.paintWearRange else null,
                showNameTag = false, isRent = false,
                fadeConfig = fadeRange,
                showPayMethods = true, showPriceRangeIfMetaphysicsExists = false)
        // Null when paint-wear filtering cannot be offered; the bar then gets no paint-wear
        // config.
        val floatCategoryFilter = validPaintWearConfig()

        // Strips the alipay option from the pay-method category unless the user config allows it.
        val list = processFilterConfigs(filterResult.filterCategoryWrappers)
        // Initial selections come from the shared filter manager, or an empty map when there is no
        // helper.
        filterBarView.bindFilters(
                goods.game, true,
                unifyHelper = unifyHelper, initFilterItems = unifyHelper?.filters
                ?: emptyMap(), searchCallback = searchCallback,
                paintWearConfig = floatCategoryFilter,
                fadeConfig = fadeRange, filterConfigs = list, page = MarketPage.MARKET_SINGLE_BUYING,
                styleAssetTags = historyFilterByAssetTagsBuyOrder,
                supportPaintWearUnlimited = true,
                paintSeedFilterGroups = goods.historyFilterByPaintSeedBuyOrder
        )
        // Must run after bindFilters so the check sees the bound filter views; a bar with no
        // visible leaf view counts as hidden.
        filterBarVisible = hasVisibleLeafChild(filterBarView)
        adapter.refresh()
        this.filterBarView = filterBarView
    }

    override fun onDestroyView() {
        // Pairs with the registrations in onPostInitialize so no receiver outlives the view.
        RefreshManager.unregister(goodsStateReceiver)
        MarketFilterManager.unregister(marketFilterUnifyReceiver)
        super.onDestroyView()
    }

    /**
     * Returns the list unchanged when allowOpenAlipayZft is true. Otherwise only the first
     * "pay_method" category is rebuilt from copies, so the original category objects are not
     * edited.
     */
    private fun processFilterConfigs(filterConfigs: List<FilterCategoryWrapper>): List<FilterCategoryWrapper> {
        val list = filterConfigs.toMutableList()
        if (UserInfoConfigStore.allowOpenAlipayZft) return list
        // 未开启时，移除支付方式筛选中的 allow_alipay_zft 选项
        list.firstOrNull { it.filterCategory.key == "pay_method" }?.let { filter ->
            list.remove(filter)
            // Because the copy is appended after removal, the pay-method category moves to the end
            // of the list.
            list.add(filter.copy(filterCategory = filter.filterCategory.copy(
                    groups = filter.filterCategory.groups.map { group ->
                        group.copy(choices = group.choices.filter { it.key != "allow_alipay_zft" }.toMutableList())
                    }.toMutableList()
            )))
        }
        return list
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Registered for both BUY_ORDER_SUPPLY and BUY_ORDER, so a refresh on either page reloads
        // this list.
        RefreshManager.register(goodsStateReceiver, RefreshManager.Page.BUY_ORDER_SUPPLY, RefreshManager.Page.BUY_ORDER)
        MarketFilterManager.register(marketFilterUnifyReceiver)
    }

    override fun onShown() {
        super.onShown()
        // Each show asks for the update; the shared throttle decides whether it actually runs.
        updateServerInventoryCacheIfNecessary()
    }

    /**
     *  调用inventory接口来更新cache
     */
    private fun updateServerInventoryCacheIfNecessary() {
        // 15分钟内只调用1次
        inventoryRefreshTimer.execute {
            // Runs the request on a worker; page 1 with size 1 keeps the call small, and its
            // result is not used.
            launchOnWorkers {
                FilteredInventoryRequest(1, 1, force = false, fold = false).fetch()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewSearchBarContainer.removeAllViews()
        super.onViewCreated(view, savedInstanceState)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        // adapter.filters holds what the last search set; the force flag is not passed on.
        return GoodsBuyOrdersRequest(goods.game, goods.id, startPage, pageSize, adapter.filters).fetch()
    }

    override fun createDataViewHolder(
            parent: ViewGroup,
            holderContract: SelectionPolicy,
            viewType: Int
    ): MarketSingleGoodsBuyingViewHolder {
        val view = GoodsItemFullWidthBuyingCompactView(parent.context)
        // The last argument is true when the filter bar has no visible content; holders created
        // before initSearchBar sets the flag get true.
        return MarketSingleGoodsBuyingViewHolder(goods, view, viewHolderContract, !filterBarVisible)
    }

    /**
     * 监听其他页面的筛选条件变化并同步到筛选栏
     */
    private val marketFilterUnifyReceiver: MarketFilterUnifyReceiver by lazy { MarketFilterUnifyReceiver(this) }

    class MarketFilterUnifyReceiver constructor(private val fragment: MarketSingleGoodsBuyingFragment
    ) : MarketFilterManager.FilterChangeListenerBase() {

        /**
         * Acts only for the same session and only when the change came from another page, so this
         * page's own broadcasts are ignored.
         */
        override fun onFilterChanged(pageId: String, page: String, filters: Map<String, MarketFilterItem>) {
            val unifyHelper = fragment.unifyHelper
            if (unifyHelper?.sessionId == pageId && page != MarketPage.MARKET_SINGLE_BUYING.value) {
                val historyFilterByAssetTagsBuyOrder = if (fragment.goods.goodsInfo.isAssetTagFilterEnabled()) {
                    fragment.goods.historyFilterByAssetTagsBuyOrder
                } else {   // 不支持资产标签筛选时去掉 UNLOCK_STYLE 标签
                    fragment.goods.historyFilterByAssetTagsBuyOrder?.filter { it.key != AssetTagType.UNLOCK_STYLE.value }
                }
                // The bar is updated with syncSortOrders and broadcast both false, so syncing
                // from another page keeps the current selection and does not start a search or
                // reload here.
                fragment.filterBarView?.updateFilters(
                        fragment.goods.game,
                        filters,
                        fragment.goods.rentSortFilter,
                        paintWearChoices = fragment.getPaintWearChoicesAppendUnLimitedValue(),
                        paintWearRange = if (fragment.goods.goodsInfo.supportsPaintWear()) fragment.goods.paintWearRange else null,
                        fadeConfig = FadeRange.Config.fromGoods(fragment.goods),
                        syncSortOrders = false,
                        styleAssetTags = historyFilterByAssetTagsBuyOrder,
                        broadcast = false
                )
            }
        }
    }

    private val searchCallback = object : SearchCallback(this) {
        // The search text is ignored; only the filter map reaches the request.
        override fun onSearch(text: String?, filters: Map<String, String>) {
            adapter.filters = filters
            reload()
        }
    }

    /**
     * Depth-first search: a leaf counts only when it is VISIBLE, and a group's own visibility is
     * not checked. A group with no children returns false.
     */
    private fun hasVisibleLeafChild(view: View): Boolean {
        if (view is ViewGroup) {
            (0 until view.childCount).forEach {
                if (hasVisibleLeafChild(view.getChildAt(it))) {
                    return true
                }
            }
        } else {
            return view.visibility == View.VISIBLE
        }
        return false
    }

    /**
     * Float值选择配置,为null则不可用
     */
    private fun validPaintWearConfig(): PaintWearRange.Config? {
        // Needs both lists non-empty, a range of exactly two values and every choice of exactly
        // two values. Example: range [0.0, 0.07] with choices [[0.0, 0.01], [0.01, 0.07]] gives
        // Config(0.0, 0.07, three items); any failed check gives null.
        return if (goods.goodsInfo.supportsPaintWear()) {
            if (goods.paintWearChoices?.isNotEmpty() == true && goods.paintWearRange?.isNotEmpty() == true && goods.paintWearRange?.size == 2
                    && goods.paintWearChoices?.all { it.size == 2 } == true) {
                PaintWearRange.Config(goods.paintWearRange!![0], goods.paintWearRange!![1],
                        getPaintWearChoicesAppendUnLimitedValue()!!)
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * 获取Float范围,同时在最前面加上"不限"选项
     */
    private fun getPaintWearChoicesAppendUnLimitedValue(): List<PaintWearRange.RangeItem>? {
        // Example: with two choices the result has three items, first the "unlimited" item with
        // range [-1.0, -1.0], then one RangeItem per choice in order. Null when paint wear is
        // unsupported or choices are null or empty.
        if (goods.goodsInfo.supportsPaintWear()) {
            if (goods.paintWearChoices?.isNotEmpty() == true) {
                return ArrayList<PaintWearRange.RangeItem>().also {
                    it += PaintWearRange.RangeItem(listOf(-1.0, -1.0), getString(R.string.fadeRangeList_unlimited), 0)
                    it += goods.paintWearChoices!!.map { PaintWearRange.RangeItem(it) }
                }
            }
        } else {
            return null
        }
        return null
    }

    /**
     * ------------------------------------------- goods Status Change -----------------------------------------------
     */
    private val goodsStateReceiver: GoodsStateReceiver by lazy { GoodsStateReceiver(this) }

    /**
     * Any refresh signal reloads the whole list, whatever changed.
     */
    class GoodsStateReceiver constructor(private val fragment: MarketSingleGoodsBuyingFragment) : RefreshManager.Listener() {

        override fun onRefresh() {
            fragment.reload()
        }
    }
}
