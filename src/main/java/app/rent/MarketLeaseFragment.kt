/*
 * Shows the rent orders for one market goods item as a paged list or grid. Pages come from a
 * sell-order request that is filtered by the goods' tags and by the adapter's footer params. The
 * goods and the display mode are read back from the arguments that newInstance writes. The mode
 * picks the list style, the view holder, and whether grid items are first prepared against a
 * sample card view. Holders report back through sellOrderListener and the activity result
 * launcher, which either remove one order by id or reload the list. A reload task is registered
 * after initialization, unregistered in onDestroyView, and reloads the list while the page is
 * hidden.
 */
package app.rent

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import app.paging.SelectionPolicy
import app.paging.TransferState
import app.order.callback.OrderListener
import app.market.request.MarketGoodsSellOrderRequest
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.lease.view.GoodsLeaseCardView
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.MarketGoodsSellOrderResponse
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.market_goods.ui.goodsSelling.GoodsSellingCardViewHolder
import com.netease.buff.widget.view.BuffLoadingView
import ui.dialog.FormEncoder
import com.netease.buff.market.lease.viewholder.GoodsLeaseCardViewGridsHelper
import rent.RentGridViewHolder
import rent.RentOrderViewHolder
import app.goods.selling.BaseSellOrderViewHolder as SellOrderViewHolder
import util.ContextColors
import util.ViewUtils
import delegates.fragmentLazy
import order.OrderType
import origin.OriginPage
import refresh.RefreshManager

class MarketLeaseFragment : ListFragment(), ListPageContract {

    companion object {

        /**
         * The goods are stored as JSON bytes and the mode as its string value; goods and
         * displayMode read them back under the same keys, so a renamed key must change in both
         * places.
         */
        fun newInstance(goods: MarketGoods, displayMode: String): MarketLeaseFragment {
            return MarketLeaseFragment().apply {
                arguments = Bundle().apply {
                    putByteArray("RENT_ARG_GOODS", goods.toJsonBytes())
                    putString("RENT_ARG_MODE", displayMode)
                }
            }
        }

    }

    override val titleTextResId = R.string.market_lease__rent_list__title

    override val inPager: Boolean = true

    override val endedTextResId = R.string.market_lease__rent_list__ended_text

    /**
     * The filtered ended state reuses the same string as the unfiltered one.
     */
    override val endedFilteredTextResId = R.string.market_lease__rent_list__ended_text

    override val emptyTextResId = R.string.market_lease__rent_list__empty_text

    /**
     * Both `!!` throw if the mode argument is missing or matches no RentDisplayMode value,
     * so callers must create this fragment through newInstance with a valid mode.
     */
    private val displayMode by fragmentLazy(this) {
        val text = requireArguments().getString("RENT_ARG_MODE")!!
        RentDisplayMode.values().firstOrNull {
            it.value == text
        }!!
    }

    override val listDividerColor by lazy { ContextColors.getColor(this, R.color.divider) }

    override val listDividerMargins: Boolean = false

    override val monitorCurrencyChanges: Boolean = true

    /**
     * Both !! throw if the bytes are absent or do not parse back into MarketGoods. The value is
     * first read by the request, the view holders or the detail transfer state.
     */
    private val goods by lazy {
        MarketGoods.fromJsonBytes(requireArguments().getByteArray("RENT_ARG_GOODS")!!)!!
    }

    /**
     * Each page request asks for 24 orders.
     */
    override val basePageSize: Int = 24

    /**
     * Scoped to the fragment through fragmentLazy; its sample view is used to prepare grid items
     * before they are shown.
     */
    private val assetGridsHelper by fragmentLazy(this) { AssetGridsHelper(requireActivity(), "rent_list") }

    /**
     * Wraps assetGridsHelper and supplies the view pool that grid cards are taken from in
     * createDataViewHolder.
     */
    private val gridsHelper by fragmentLazy(this) { GoodsLeaseCardViewGridsHelper(assetGridsHelper, false) }

    /**
     * Shared by every holder and by the activity result handler. onConfirm reloads the whole list.
     * onOrderSelected drops only the order with that id, and reloads if that leaves the adapter
     * empty, so the next page is fetched instead of showing a blank list.
     */
    private val sellOrderListener = object : OrderListener {
        override fun onConfirm() {
            adapter.reload()
        }

        override fun onOrderSelected(id: String) {
            adapter.removeItem(id)
            if (adapter.isEmpty) {
                adapter.reload()
            }
        }
    }

    /**
     * A single lazy instance, so the object registered in onPostInitialize is the same one
     * unregistered in onDestroyView.
     */
    private val reloadTask by lazy { ReloadTask(this) }

    private val goodsDetailRouter = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage = GoodsDetailRouter.GoodsPage.MARKET_RENT_OUT

        // Rebuilt on every read from a copy of the footer params, so the adapter's own map is not
        // changed. The copy gains game and goods_id, plus each optional tag only when it is
        // non-null and not blank. For example, a tournament of "" adds no tournament key.
        override val transferState: TransferState<GoodsDetailItem>
            get() {
                val originalFooterParams = adapter.footerParams
                val updatedParams = originalFooterParams.toMutableMap().apply {
                    put("game", goods.game)
                    put("goods_id", goods.id)
                    goods.extraTagIds?.also { if (it.isNotBlank()) put("extra_tags_id", it) }
                    goods.wearlessSticker?.also {
                        if (it.isNotBlank()) put(
                            "wearless_sticker",
                            it
                        )
                    }
                    goods.proplayer?.also { if (it.isNotBlank()) put("proplayer", it) }
                    goods.tournamentTeam?.also {
                        if (it.isNotBlank()) put(
                            "tournamentteam",
                            it
                        )
                    }
                    goods.tournament?.also { if (it.isNotBlank()) put("tournament", it) }
                }
                return GoodsDetailRouter.createTransferState(
                    adapter, page,
                    updatedParams, goods = FormEncoder.encode(goods.goods)
                )
            }
    }

    /**
     * Registered as a field initializer, which satisfies the Activity Result API's rule that
     * registration happen before the fragment starts. Results other than RESULT_OK are ignored.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // Returns quietly when there is no data or the "_result" extra is not a
            // MarketGoodsRouter.Result.
            val result = it.data
                ?.getSerializableExtra("_result") as? MarketGoodsRouter.Result
                ?: return@registerForActivityResult
            // A successful rent and a cancelled or already purchased order both remove that order
            // by id, and only when the id is not blank. Inconsistent data reloads everything, and
            // any other result type is ignored.
            when (result.type) {
                MarketGoodsRouter.ResultType.RENT_SUCCESS -> {
                    val id = result.id
                    if (!id.isNullOrBlank()) {
                        sellOrderListener.onOrderSelected(id)
                    }
                }
                MarketGoodsRouter.ResultType.SELL_ORDER_CANCELED_OR_HAS_BEN_PURCHASE -> {
                    val id = result.id
                    if (!id.isNullOrBlank()) {
                        sellOrderListener.onOrderSelected(id)
                    }
                }
                MarketGoodsRouter.ResultType.DATA_INCONSISTENT -> sellOrderListener.onConfirm()
                else -> {}
            }
        }
    }

    /**
     * Does nothing once the view binding is gone.
     */
    private fun resetViews() {
        binding?.also {
            ViewUtils.hide(it.emptyView)
            viewLoading.setLoaded()
            ViewUtils.show(it.refreshView)
            it.refreshView.isRefreshing = false
        }
    }

    /**
     * With no binding, the let yields null, which never equals LOADED, so the result is false.
     */
    override fun isLoaded(): Boolean = binding?.let { viewLoading.state } == BuffLoadingView.State.LOADED

    /**
     * Restores a saved snapshot without a network request. An empty item list shows the empty
     * state; otherwise the views are reset to the loaded state. Grid items are prepared first,
     * then the items and filters replace the adapter's.
     */
    fun restoreOrders(
        items: List<SellOrder>,
        filters: Map<String, String>,
        currentPosition: Int
    ) = runOnResume {
        if (items.isEmpty()) {
            showEmpty()
        } else {
            resetViews()
        }

        if (displayMode==RentDisplayMode.RENT_GRID) {
            items.forEach { GoodsSellingCardViewHolder.Companion.prepareSellOrder(it, assetGridsHelper.sampleView(), goods) }
        }
        adapter.replaceItems(items, false) { _, _ -> false }
        adapter.footerParams = filters
        onPageSettled(true)

        // A position of -1 means there is nothing to scroll to. The scroll runs only when the
        // layout manager is a LinearLayoutManager, and a GridLayoutManager also counts because it
        // extends that class.
        if (currentPosition != -1) {
            (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(currentPosition, 0)
        }
    }

    /**
     * The text is stored at once, but the filters go into footerParams, which request reads on the
     * next fetch. reSync reloads so that fetch happens right away.
     */
    override fun updateFilters(text: String?, filters: Map<String, String>, reSync: Boolean) {
        searchTextValue = text
        runOnResume {
            adapter.footerParams = filters
            if (reSync) {
                reload()
            }
        }
    }

    /**
     * Exhaustive over both modes: grid mode renders grids and list mode renders a list.
     */
    override val style: ListStyle get() = when (displayMode) {
        RentDisplayMode.RENT_GRID -> ListStyle.GRIDS
        RentDisplayMode.RENT_LIST -> ListStyle.LIST
    }

    /** The search text of the last search; null before any. */
    private var searchTextValue: String? = null

    override fun applyFilter(text: String?, filters: Map<String, String>, performSearch: Boolean) = updateFilters(text, filters, performSearch)

    override fun searchText(): String? = searchTextValue

    override fun searchFilters(): Map<String, String> = currentFilters()

    /**
     * Pairs the adapter items with the first visible position, the shape that syncDisplayState
     * hands back to restoreOrders.
     */
    override fun searchExtras(): Pair<List<SellOrder>, Int> = currentItems() to currentPosition()

    override fun syncDisplayState(text: String?, filters: Map<String, String>, extras: Pair<List<SellOrder>, Int>) {
        searchTextValue = text
        restoreOrders(extras.first, filters, extras.second)
    }

    override fun onDestroyView() {
        RefreshManager.unregister(reloadTask)
        super.onDestroyView()
    }

    override fun onLoggedIn() {
        this.runOnShown {
            // Clears every filter, so the next request after login is sent unfiltered.
            adapter.footerParams = emptyMap()
        }
        super.onLoggedIn()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        RefreshManager.register(reloadTask, RefreshManager.Page.SHELF_LEASE, RefreshManager.Page.MARKET_LEASE)
    }

    /**
     * Filters are read from adapter.footerParams at call time, so changes made by updateFilters
     * apply from the next page onward.
     */
    private suspend fun request(startPage: Int, pageSize: Int): ValidatedResult<MarketGoodsSellOrderResponse> = MarketGoodsSellOrderRequest(
        game = goods.game,
        goodsId = goods.id,
        page = startPage,
        pageSize = pageSize,
        filters = adapter.footerParams,
        extraTags = goods.extraTagIds,
        wearlessSticker = goods.wearlessSticker,
        proPlayer = goods.proplayer,
        tournamentTeam = goods.tournamentTeam,
        tournament = goods.tournament,
        orderType = OrderType.RENT,
        detailed = false
    ).fetch()

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any {
        return when (displayMode) {
            // In grid mode the raw response goes through processResponse together with the sample
            // view and the goods; list mode returns the response unchanged.
            RentDisplayMode.RENT_GRID -> GoodsSellingCardViewHolder.Companion.processResponse(
                request(startPage, pageSize),
                assetGridsHelper.sampleView(),
                goods
            )
            RentDisplayMode.RENT_LIST -> request(startPage, pageSize)
        }
    }

    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): SellOrderViewHolder {
        if (displayMode == RentDisplayMode.RENT_GRID) {
            // Grid cards are reused from the helper's pool rather than created here.
            val view  = gridsHelper.viewPool().obtain() as GoodsLeaseCardView
            return RentGridViewHolder(
                goods, view, sellOrderListener, goodsDetailRouter, gridsHelper, activityResultLauncher
            )
        } else {
            // List rows get a new full-width view each time and report MARKET_RENT_OUT as their
            // origin page.
            val view = GoodsItemFullWidthView(parent.context)
            return RentOrderViewHolder(
                goods,
                view,
                sellOrderListener,
                goodsDetailRouter,
                activityResultLauncher,
                originPage = OriginPage.MARKET_RENT_OUT,
            )
        }

    }

    /**
     * Expects every adapter item to be a SellOrder.
     */
    fun currentItems(): List<SellOrder> = adapter.items.map { it as SellOrder }

    fun currentFilters(): Map<String, String> = adapter.footerParams

    /**
     * Returns the first visible position, which restoreOrders later scrolls back to. RecyclerView
     * reports -1 when nothing is visible, which restoreOrders treats as no scroll.
     */
    fun currentPosition(): Int = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    // Reloads the list when the tracked data changes while this page is not shown
    class ReloadTask(private val fragment: MarketLeaseFragment) : RefreshManager.Listener() {
        override fun onRefresh() {
            if (!fragment.shown) {
                fragment.reload()
            }
        }
    }
}
