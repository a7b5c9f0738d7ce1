/*
 * Shows one zone auction tab as a grid of sell orders and ties it to the parent
 * ZoneAuctionFragment's filter controls. The tab config comes from the fragment arguments and
 * supplies the request url, the filter source and the analytics key. FilterHelper search callbacks
 * store the chosen filters in the adapter and reload. performRequest then sends those filters and
 * the search text, and prepares each returned item before display. A RefreshManager listener sets
 * a flag that triggers one reload on the next onResume.
 */
package app.seldelix.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import tracking.Analytics
import filtering.FilterHelperContract as FilterContract
import delegates.ViewProperties
import app.market.request.SeldeLixRequest
import com.netease.buff.core.network.OkResult
import paging.HolderContract
import app.paging.TransferState
import refresh.RefreshManager
import com.netease.buff.R
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.config.ZoneAuctionTabConfig
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.network.response.SeldeLixResponse
import asset.sellorder.AssetSellOrderItem as SellOrderViewHolder
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.view.goodsList.AssetView

class SeldeLixTabFragment : ListFragment() {

    /**
     * Supplies both the pooled AssetView used for every holder and the sample view that
     * performRequest uses to refresh item tags.
     */
    private val gridsHelper: AssetGridsHelper by ViewProperties { AssetGridsHelper(hostActivity, "seldeLix") }
    var filterHelper: FilterHelper? = null
        private set
    /**
     * Read on first use; a missing or wrongly typed "_arg" argument makes the `!!` throw instead
     * of yielding null.
     */
    val tab: ZoneAuctionTabConfig.ZoneAuctionTab by lazy {
        (requireArguments().getSerializable("_arg") as? ZoneAuctionTabConfig.ZoneAuctionTab)!!
    }

    private val detailRouterCallback = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage get() = GoodsDetailRouter.GoodsPage.HOMEPAGE_ZONE
        override val transferState: TransferState<GoodsDetailItem> get() {
            // Carries the same url, game and filters that performRequest sends (the search text
            // goes with the adapter), so the detail route sees the same query as the list.
            val params = adapter.filters.toMutableMap()
            params["api"] = ApiUrlBuilder.getApiUrl(tab.url)
            params["game"] = PersistentConfig.currentGame
            return GoodsDetailRouter.createTransferState(adapter, GoodsDetailRouter.GoodsPage.HOMEPAGE_ZONE, params)
        }
    }
    /**
     * Set by autoRefreshListener and cleared in onResume once the reload has started.
     */
    private var reloadPending = false

    // Marks the list so that it reloads on the next resume.
    private val autoRefreshListener = object : RefreshManager.Listener() {
        override fun onRefresh() {
            reloadPending = true
        }
    }


    override val inPager: Boolean get() = true
    override val style: ListStyle get() = ListStyle.GRIDS
    override val monitorGameSwitch: Boolean get() = true
    override val allowGoTop: Boolean get() = true
    override val showSelectionBar: Boolean get() = true
    override val emptyTextResId: Int get() = R.string.zone_empty
    override val titleTextResId: Int get() = R.string.zone_urgent_sale_title
    override val endedTextResId: Int get() = R.string.zone_ended

    /**
     * viewType is ignored, since every row is a sell-order holder built on a pooled view; the cast
     * fails if the pool returns anything but an AssetView.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): SellOrderViewHolder {
        val view = gridsHelper.viewPool().obtain() as AssetView
        return SellOrderViewHolder(view, detailRouterCallback)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        refreshFilters()
    }

    override fun onGameSwitched() {
        super.onGameSwitched()
        if (shown) {
            // Forced because the filter wrappers are looked up per game, so a kept helper would
            // hold the previous game's filters.
            refreshFilters(true)
        }
    }

    override fun onShown() {
        super.onShown()
        Analytics.onPageShown(tab.key)
        refreshFilters()
    }

    /**
     * Without force an existing helper is kept, and the parent is given the current helper on
     * every call. If no wrappers exist for this tab and game, the helper is cleared and the parent
     * receives null.
     */
    fun refreshFilters(force: Boolean = false) {
        if (force || this.filterHelper == null) {
            val currentGame = PersistentConfig.currentGame
            val (filterSource, filters) = FilterHelper.findFilterWrappers(tab.filterSource, currentGame) ?: run {
                this@SeldeLixTabFragment.filterHelper = null
                (parentFragment as? ZoneAuctionFragment)?.setupFilter(this@SeldeLixTabFragment.filterHelper)
                return
            }
            val filterHelper = FilterHelper(object : FilterContract {
                override fun isActive(): Boolean = !finishing

                override fun onSearch(title: String?, filters: Map<String, String>) {
                    // Drops the search if the helper was cleared after this callback was created.
                    val helper = this@SeldeLixTabFragment.filterHelper ?: return
                    applyFilters(filters)
                    (parentFragment as? ZoneAuctionFragment)?.let {
                        it.updateFilterIcon(helper, filters)
                        it.updateSortText(helper)
                    }
                }
            }, filters, filterSource)
            this.filterHelper = filterHelper
        }
        (parentFragment as? ZoneAuctionFragment)?.setupFilter(filterHelper)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<SeldeLixResponse> {
        // The adapter's filters and search text are read at request time, so a reload picks up
        // whatever applyFilters or applySearchText last stored.
        val request = SeldeLixRequest(tab.url, startPage, pageSize, adapter.filters, adapter.searchText)
        return request.fetch().let { result ->
            if (result is OkResult) {
                result.data.sellOrderPage.items.forEach { item ->
                    item.assetInfo.extraInfo?.nonBlankIconUrl
                    // Tags are computed against the shared sample view while still off screen, and
                    // the asset is preloaded, so holders bind already prepared items.
                    item.refreshTags(gridsHelper.sampleView())
                    AssetView.preload(item.assetInfo)
                }
            }
            result
        }
    }

    /**
     * Only ever receives results from performRequest, which is why the data is cast straight to
     * SeldeLixResponse.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val page = (result.data as SeldeLixResponse).sellOrderPage
        return page.pageInfo to page.items
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered per view and removed in onDestroyView, so a destroyed view no longer receives
        // refresh signals.
        RefreshManager.register(autoRefreshListener, RefreshManager.Page.AUCTION_BID)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RefreshManager.unregister(autoRefreshListener)
    }

    fun applyFilters(filters: Map<String, String>) {
        // The filter change and its reload run together inside one runOnResume block.
        runOnResume {
            adapter.filters = filters
            reload()
        }
    }

    fun applySearchText(searchText: String) {
        runOnResume {
            adapter.searchText = searchText
            reload()
        }
    }

    override fun onPageSettled(visible: Boolean) {
        super.onPageSettled(visible)
        if (visible) {
            // Resets the filter helper against the host activity each time this page settles as
            // the visible one in the pager.
            filterHelper?.reset(hostActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        if (reloadPending) {
            reload()
            // Cleared after reload() so a single refresh signal causes exactly one reload.
            reloadPending = false
        }
    }

}
