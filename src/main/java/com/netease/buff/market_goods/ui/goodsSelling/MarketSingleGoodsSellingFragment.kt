/*
 * Shows the sell orders of one market goods as a paged grid or list inside a pager, for either the
 * plain or the auction selling type. The goods, display mode and selling type travel as string
 * arguments written by newInstance and parsed lazily on first use. Pages come from performRequest,
 * which sends the goods' tag fields with the adapter's footerParams as filters; grid pages also
 * pass through the card holder's processResponse. The filter container drives applyFilters, and an
 * instance in the other display mode can hand over its search text, loaded orders and scroll
 * position through searchExtras and syncSearchState, which replace the adapter items directly
 * instead of reloading.
 */
package com.netease.buff.market_goods.ui.goodsSelling

import app.paging.SelectionPolicy
import app.paging.TransferState
import app.order.callback.OrderListener
import extensions.onPreDrawOnce as addOnPreDrawOnce
import extensions.exhaustive
import utils.fadeIn
import extensions.hide
import extensions.resolveColor
import extensions.show
import delegates.fragmentLazy as argsProperty
import app.like.InspectionThumbnailManager
import ui.dialog.FormEncoder
import res.Colors
import res.Strings
import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.goods.selling.BaseSellOrderViewHolder
import app.goods.selling.GoodsSellingViewHolder
import display.SellingDisplayMode as MarketSingleGoodsSellingDisplayMode
import app.goods.selling.SellOrderViewHolder
import com.netease.buff.core.activity.list.GoodsSellingViewGridsHelper
import com.netease.buff.core.activity.list.GridsHelperConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.MarketGoodsSellOrderResponse
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.market.view.goodsList.GoodsSellingCardView
import com.netease.buff.widget.view.BuffLoadingView
import refresh.RefreshManager
import order.OrderType
import selling.SellingType
import selling.id
import app.market.request.MarketGoodsSellOrderRequest

/**
 * Open so a subclass can override createListHolder; the grid holder and all request logic stay
 * fixed here.
 */
open class MarketSingleGoodsSellingFragment : ListFragment(),
    MarketSingleGoodsSellingContainerFragment.MarketSingleGoodsSellingFilterInterface {

    companion object {
        /**
         * Keys carry the canonical class name as a prefix so they stay distinct from other entries
         * in the same arguments Bundle.
         */
        private val CLASS_NAME = MarketSingleGoodsSellingFragment::class.java.canonicalName
        val GOODS_KEY = "${CLASS_NAME}:g"
        val DISPLAY_MODE_KEY = "${CLASS_NAME}:m"
        val SELLING_TYPE_KEY = "${CLASS_NAME}:t"

        fun newInstance(goods: MarketGoods, displayMode: String, sellingType: SellingType) = MarketSingleGoodsSellingFragment().apply {
            arguments = Bundle().apply {
                putArguments(this, goods, displayMode, sellingType)
            }
        }

        private fun putArguments(args: Bundle, goods: MarketGoods, displayMode: String, sellingType: SellingType) {
            // The goods is stored as JSON from a Moshi adapter; the goods property parses it back
            // with the same encoder.
            args.putString(GOODS_KEY, FormEncoder.json().moshi().adapter(MarketGoods::class.java).toJson(goods))
            args.putString(DISPLAY_MODE_KEY, displayMode)
            // The selling type is stored by its id, and the sellingType property maps it back by
            // matching that id.
            args.putString(SELLING_TYPE_KEY, sellingType.id)
        }
    }

    val goods: MarketGoods by argsProperty {
        // The parse result is forced non-null, so the fragment needs a goods argument that parses.
        FormEncoder.json().parse(arguments?.getString(GOODS_KEY) ?: "", MarketGoods::class.java, false, false)!!
    }

    private val displayMode: MarketSingleGoodsSellingDisplayMode by argsProperty {
        val value = requireArguments().getString(DISPLAY_MODE_KEY)!!
        // Throws if the stored string matches no display mode value, as does the selling type
        // lookup below.
        MarketSingleGoodsSellingDisplayMode.values().firstOrNull { it.value == value }!!
    }

    private val sellingType: SellingType by argsProperty {
        val id = requireArguments().getString(SELLING_TYPE_KEY)!!
        SellingType.values().firstOrNull { it.id == id }!!
    }

    override val hasToolbar: Boolean
        get() = false

    override val listDividerMargins: Boolean
        get() = false

    override val inPager: Boolean
        get() = true

    override val emptyTextResId: Int
        get() = Strings.pageList_noGoods

    // Same text as when the unfiltered list has ended.
    override val endedFilteredTextResId: Int
        get() = Strings.pageList_endedHint

    override val endedTextResId: Int
        get() = Strings.pageList_endedHint

    override val monitorCurrencyChanges: Boolean
        get() = true

    override val monitorInspectionBackgroundChanges: Boolean
        get() = true

    override val titleTextResId: Int
        get() = Strings.summary_onSaleGoods

    private val gridsHelper: GoodsSellingViewGridsHelper by argsProperty {
        // Created lazily from the activity; it supplies sample card views for processing responses
        // and cached card views for grid holders.
        GoodsSellingViewGridsHelper(GridsHelperConfig(activity, "selling_list"))
    }

    override val style: ListFragment.ListStyle by lazy {
        when (displayMode) {
            MarketSingleGoodsSellingDisplayMode.SELLING_GRID -> ListFragment.ListStyle.GRIDS
            MarketSingleGoodsSellingDisplayMode.SELLING_LIST -> ListFragment.ListStyle.LIST
        }.exhaustive
    }

    override val basePageSize: Int
        get() = 24

    private var startRealtime: Long = 0

    private val refreshListener = object : RefreshManager.Listener() {
        override fun onRefresh() {
            // A refresh broadcast reloads only while the fragment is not shown, so a visible list
            // keeps its items until its next reload.
            if (!shown) {
                reload()
            }
        }
    }

    private val orderListener: OrderListener = object : OrderListener {

        override fun onConfirm() {
            reload()
        }

        override fun onOrderSelected(orderId: String) {
            // The selected order is removed locally; if that leaves no items, reload fetches the
            // list again instead of leaving it empty.
            adapter.removeItem(orderId)
            if (adapter.isDataEmpty()) {
                reload()
            }
        }
    }

    private val transferContract = object : GoodsDetailRouter.TransferContract {

        override val page: GoodsDetailRouter.GoodsPage get() {
            return when (sellingType) {
                SellingType.SELL -> GoodsDetailRouter.GoodsPage.MARKET_SELLING
                SellingType.AUCTION -> GoodsDetailRouter.GoodsPage.MARKET_URGENT_SELLING
            }
        }

        override val transferState: TransferState<GoodsDetailItem> get() {
            // Starts from the current filters and adds the goods id and each non-blank tag field,
            // the same fields requestSellOrders sends, so the detail screen receives the query
            // behind these items.
            val sourceQuery = adapter.footerParams.toMutableMap().apply {
                put("game", goods.game)
                put("goods_id", goods.id)
                goods.extraTagIds?.takeUnless { it.isBlank() }?.let { put("extra_tags_id", it) }
                goods.wearlessSticker?.takeUnless { it.isBlank() }?.let { put("wearless_sticker", it) }
                goods.proplayer?.takeUnless { it.isBlank() }?.let { put("proplayer", it) }
                goods.tournamentTeam?.takeUnless { it.isBlank() }?.let { put("tournamentteam", it) }
                goods.tournament?.takeUnless { it.isBlank() }?.let { put("tournament", it) }
            }

            return GoodsDetailRouter.createTransferState(
                adapter,
                page,
                sourceQuery,
                goods = FormEncoder.encode(goods.goods)
            )
        }
    }

    override val listDividerColor: Int by lazy {
        this@MarketSingleGoodsSellingFragment.resolveColor(Colors.divider)
    }

    override fun onDestroyView() {
        // Undoes the registration made in onPostInitialize, so refresh broadcasts stop once the
        // view is gone.
        RefreshManager.unregister(refreshListener)
        super.onDestroyView()
    }

    override fun onLoggedIn() {
        // Login clears the filters, deferred until the fragment is shown, before the base handling
        // runs.
        runOnShown {
            adapter.footerParams = emptyMap()
        }
        super.onLoggedIn()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()

        startRealtime = SystemClock.elapsedRealtime()

        adapter.scrollDelayMs = 100

        RefreshManager.register(refreshListener, RefreshManager.Page.MARKET_GOODS_SELLING)

        viewRefreshView.isRefreshing = false

        // The page root fades in once, just before its first draw after initialization.
        viewListPageRoot.addOnPreDrawOnce(false) {
            viewListPageRoot.fadeIn(startDelay = 0)
        }

        InspectionThumbnailManager.updateOnSwitchChanges(this)
    }

    private suspend fun requestSellOrders(
        startPage: Int, pageSize: Int
    ): ValidatedResult<MarketGoodsSellOrderResponse> {
        // Paging comes from the caller, filters from footerParams, and the order kind from
        // sellingType, so a filter change only takes effect on the next request.
        return MarketGoodsSellOrderRequest(
            goods.game, goods.id, startPage, pageSize, adapter.footerParams,
            extraTags = goods.extraTagIds, wearlessSticker = goods.wearlessSticker, proPlayer = goods.proplayer,
            tournamentTeam = goods.tournamentTeam, tournament = goods.tournament,
            orderType = OrderType.SELL,
            detailed = false,
            order = when (sellingType) {
                SellingType.SELL -> MarketGoodsSellOrderRequest.Type.SELLING
                SellingType.AUCTION -> MarketGoodsSellOrderRequest.Type.URGENT_SELLING
            }
        ).fetch()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<MarketGoodsSellOrderResponse> {
        // In grid mode each fetched response is processed with a sample card view and the goods
        // before the list sees it; list mode returns the response unchanged.
        return when (displayMode) {
            MarketSingleGoodsSellingDisplayMode.SELLING_GRID -> {
                GoodsSellingCardViewHolder.processResponse(
                    requestSellOrders(startPage, pageSize), gridsHelper.sampleView(), goods
                )
            }
            MarketSingleGoodsSellingDisplayMode.SELLING_LIST -> {
                requestSellOrders(startPage, pageSize)
            }
        }
    }

    private fun hideEmptyAndRefreshing() {
        // With no binding (no view) nothing is changed.
        binding?.also {
            it.emptyView.hide()
            viewLoading.setLoaded()

            it.refreshView.show()
            it.refreshView.setRefreshing(false)
        }
    }

    private fun isLoaded(): Boolean {
        // Returns false when binding is null, since the null result never equals LOADED.
        return binding?.let { viewLoading.state } == BuffLoadingView.State.LOADED
    }

    /**
     * Runs once the fragment is resumed; an empty list shows the empty view, otherwise the empty
     * view and the refresh spinner are hidden. Grid mode prepares each order with a sample card
     * view, as processResponse does for fetched pages.
     */
    fun showSellOrders(items: List<SellOrder>, filters: Map<String, String>, currentPosition: Int) = runOnResume {
        if (items.isEmpty()) {
            showEmpty()
        } else {
            hideEmptyAndRefreshing()
        }

        if (displayMode == MarketSingleGoodsSellingDisplayMode.SELLING_GRID) {
            items.forEach {
                GoodsSellingCardViewHolder.prepareSellOrder(it, gridsHelper.sampleView(), goods)
            }
        }

        adapter.replaceItems(items, false) { _, _ -> false }
        // Filters are set after the items, so the next page request uses the handed-over filters.
        adapter.footerParams = filters
        onPageSettled(true)
        // NO_POSITION (-1) skips scrolling; the cast works in both modes because GridLayoutManager
        // extends LinearLayoutManager, and scrolling to offset 0 puts that item at the top.
        if (currentPosition != RecyclerView.NO_POSITION) {
            (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(currentPosition, 0)
        }

    }

    fun currentItems(): List<SellOrder> {
        // Casts every adapter item, so a non-SellOrder item throws ClassCastException.
        return adapter.items.map { it as SellOrder }
    }

    fun currentFilters(): Map<String, String> {
        return adapter.footerParams
    }

    /**
     * Returns the first visible item position, not a span count; for example, if the fifth order
     * is the first on screen it returns 4. The cast throws if the layout manager does not match
     * the display mode.
     */
    fun currentSpanCount(): Int {
        return when (displayMode) {
            MarketSingleGoodsSellingDisplayMode.SELLING_GRID -> {
                (layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
            }
            MarketSingleGoodsSellingDisplayMode.SELLING_LIST -> {
                (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
        }
    }

    /**
     * Runs once resumed; with shouldReload false the new filters are only stored and apply to the
     * next request.
     */
    override fun applyFilters(text: String?, filters: Map<String, String>, shouldReload: Boolean) = runOnResume {
        searchTextValue = text
        adapter.footerParams = filters
        if (shouldReload) {
            reload()
        }
    }

    /** The search text of the last search; null before any. */
    private var searchTextValue: String? = null

    /** The display mode can be switched once the list has loaded. */
    fun canSwitchDisplayMode(): Boolean = isLoaded()

    /**
     * Returns the text from the last applyFilters or syncSearchState call.
     */
    fun searchText(): String? = searchTextValue

    /**
     * These are the adapter's footerParams, the same map sent with each request.
     */
    fun searchFilters(): Map<String, String> = currentFilters()

    /** The loaded orders and the first visible position, for the list of the other display mode. */
    fun searchExtras(): Pair<List<SellOrder>, Int> = currentItems() to currentSpanCount()

    /** Shows what the list of the other display mode showed: its search, orders and position. */
    fun syncSearchState(text: String?, filters: Map<String, String>, extras: Pair<List<SellOrder>, Int>) {
        // The text is stored at once, while showSellOrders waits for the fragment to resume before
        // replacing the items.
        searchTextValue = text
        showSellOrders(extras.first, filters, extras.second)
    }

    /**
     * Holder type follows displayMode; grid views come from the helper's view cache and are cast
     * to GoodsSellingCardView, list views are new full-width views.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): BaseSellOrderViewHolder {
        return when (displayMode) {
            MarketSingleGoodsSellingDisplayMode.SELLING_GRID -> {
                (gridsHelper.viewCache().createView() as GoodsSellingCardView).let {
                    createGridHolder(goods, it, orderListener, transferContract)
                }
            }
            MarketSingleGoodsSellingDisplayMode.SELLING_LIST -> {
                GoodsItemFullWidthView(parent.context).let {
                    createListHolder(goods, it, orderListener, transferContract)
                }
            }
        }.exhaustive
    }

    private fun createGridHolder(goods: MarketGoods, containerView: GoodsSellingCardView, contract: OrderListener, transferContract: GoodsDetailRouter.TransferContract): BaseSellOrderViewHolder {
        // The card holder also gets gridsHelper so it can share the helper's layout with the grid.
        return GoodsSellingCardViewHolder(goods, containerView, contract, transferContract, gridsHelper)
    }

    override fun updateGridAdapterOnConfigChanged() {
        super.updateGridAdapterOnConfigChanged()
        // After a configuration change the helper's grid layout is updated as well, after the base
        // update.
        gridsHelper.gridLayout().update()
    }

    open fun createListHolder(goods: MarketGoods, containerView: GoodsItemFullWidthView, contract: OrderListener, transferContract: GoodsDetailRouter.TransferContract): BaseSellOrderViewHolder {
        // Only SELL list rows get orderListener; AUCTION rows use SellOrderViewHolder without it,
        // so their actions never reach onConfirm or onOrderSelected.
        return when (sellingType) {
            SellingType.SELL -> {
                GoodsSellingViewHolder(goods, containerView, contract, transferContract)
            }
            SellingType.AUCTION -> {
                SellOrderViewHolder(goods, containerView, transferContract)
            }
        }
    }
}
