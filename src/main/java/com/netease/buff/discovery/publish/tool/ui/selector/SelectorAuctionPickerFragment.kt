package com.netease.buff.discovery.publish.tool.ui.selector

import android.view.ViewGroup
import androidx.core.os.bundleOf
import delegates.ViewProperties
import app.discovery.ui.SellOrderAssetHolder
import app.discovery.ui.SellOrderSelectionCallback
import app.discovery.ui.SellOrderThumbHolder
import app.endpoints.OkResult
import app.events.ChangeNotifier
import features.AppFeatureFlags
import util.GridSpans
import app.like.InspectionThumbnailManager
import app.market.request.AuctionSellOrdersRequest
import app.paging.PageInfo
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import selling.LocalSellingType
import mode.ShelfFoldMode
import app.userinfo.config.UserConfig
import util.ContextColors
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.AuctionSellOrdersResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.AssetView
import res.StringRes

class SelectorAuctionPickerFragment : ListFragment() {

    companion object {

        /**
         * Arguments from CoreSettings.FragmentArg.DEFAULT are attached under the "_arg" key only
         * when non-null; otherwise the fragment has no arguments bundle.
         */
        fun newInstance(): BuffFragment {
            val arguments = CoreSettings.FragmentArg.DEFAULT
            val fragment = SelectorAuctionPickerFragment::class.java.newInstance() as BuffFragment
            if (arguments != null) {
                fragment.arguments = bundleOf("_arg" to arguments)
            }
            return fragment
        }
    }

    override val titleTextResId: Int
        get() = StringRes.title

    override val emptyTextResId: Int
        get() = StringRes.emptyText

    override val endedTextResId: Int
        get() = StringRes.endedText

    override val endedFilteredTextResId: Int
        get() = StringRes.endedFilteredText

    override val inPager: Boolean
        get() = true

    override val hasSearchBar: Boolean
        get() = true

    override val monitorGameSwitch: Boolean
        get() = true

    override val monitorCurrencyChanges: Boolean
        get() = true

    override val style: ListStyle
        get() = ListStyle.GRIDS

    private val priceToggleHelper by ViewProperties.bindToView(this) { SortToggleHelper.create(buffActivity, viewSearchBar, SearchView.SideIcon.TERTIARY) }

    val gridsHelper by ViewProperties.bindToView(this) { AssetGridsHelper(buffActivity, "selector") }

    /**
     * Starts from the saved shelf fold mode, and falls back to the list layout when nothing has
     * been saved.
     */
    private var thumbnailMode: Boolean = UserConfig.savedShelfFoldMode()?.isGrid ?: false

    private val selectionContract by lazy { AuctionSelectionContract(this) }

    /**
     * Reloads the list whenever the inventory changes or an auction is listed or cancelled; it is
     * registered in onPostInitialize.
     */
    private val autoRefreshTimer: ChangeNotifier.Listener = object : ChangeNotifier.Listener() {
        override fun onChanged() {
            reload()
        }
    }

    /**
     * Null when the host activity does not implement SellOrderSelectionCallback. Selection checks
     * then report false, and tapping never changes a checkbox.
     */
    private val pickerActivity: SellOrderSelectionCallback?
        get() {
            return buffActivity as? SellOrderSelectionCallback
        }

    /**
     * Selection state lives in the host activity, so setSelected does nothing here.
     * isItemSelectable returns the host's recorded selection for the order, keyed by uniqueId
     * under AUCTION.
     */
    private class AuctionSelectionContract(private val fragment: SelectorAuctionPickerFragment) : SelectionPolicy {

        override val isSelectionMode: Boolean
            get() = fragment.adapter.isSelecting()

        override fun setSelected(dataPosition: Int, checked: Boolean) = Unit

        override fun isItemSelectable(dataPosition: Int): Boolean {
            val order = fragment.adapter.dataList()[dataPosition] as SellOrder
            return fragment.pickerActivity?.isSelected(order.uniqueId, LocalSellingType.AUCTION) ?: false
        }
    }

    /**
     * The column count follows the current layout mode, so it is recomputed after
     * setThumbnailMode.
     */
    override fun calculateGridSpan(): Int {
        return GridSpans.spanCount(buffActivity, thumbnailMode)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        ChangeNotifier.register(autoRefreshTimer, ChangeNotifier.Event.INVENTORY, ChangeNotifier.Event.AUCTION_LISTING_OR_CANCEL)
        InspectionThumbnailManager.updateOnSwitchChanges(this)
    }

    override fun initSearchBar() {
        viewSearchBar.setup(object : SearchListener {

            override fun onSortChanged(index: Int) {
                priceToggleHelper.select(index)
            }

            // Index 1 is the second mode label (GRID), matching initModeIndex below.
            override fun onModeChanged(index: Int) {
                setThumbnailMode(index == 1)
            }

            // Filters and search text go into the adapter before reload because performRequest
            // reads them from there.
            override fun onSearch(query: String, otherFilters: Map<String, String>) {
                adapter.updateFilters(otherFilters)
                adapter.updateSearchText(query)
                priceToggleHelper.updateFilters(otherFilters)
                reload()
            }
        }, FilterHelper.buildFilters(GameFilters.Mode.AUCTION_ONGOING), listOf(
            ContextColors.getString(this, ShelfFoldMode.NORMAL.labelResId) to null,
            ContextColors.getString(this, ShelfFoldMode.GRID.labelResId) to null
        ), initModeIndex = if (thumbnailMode) 1 else 0, initSortIndex = priceToggleHelper.currentIndex(),
            initPageIndex = 0, showFilterButton = true)
    }

    /**
     * Every parsed page reports its total count to the host, so the host's count follows the
     * latest response.
     */
    override fun parseResponse(result: OkResult<AuctionSellOrdersResponse>): Pair<PageInfo, List<SellOrder>> {
        val ret = super.parseResponse(result)
        pickerActivity?.onCountChanged(ret.first.totalCount, LocalSellingType.AUCTION)
        return ret
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<AuctionSellOrdersResponse> {
        // While the feature is disabled, no request is sent and the disabled result is returned
        // instead.
        if (!AppFeatureFlags.isEnabled()) {
            return AppFeatureFlags.disabledResult()
        }
        val request = AuctionSellOrdersRequest(startPage, pageSize, adapter.currentFilters(), adapter.currentSearchText(), viewSearchBar.steamID)
        val ret = request.fetch()
        // Orders are prepared with the current display config before the result is returned, so
        // holders receive prepared items.
        prepareOrders(ret)
        return ret
    }

    fun prepareOrders(result: ValidatedResult<AuctionSellOrdersResponse>) {
        if (result is OkResult) {
            for (order in result.data.page.items) {
                order.prepare(gridsHelper.displayConfig(), refresh = true)
            }
        }
    }

    private fun setThumbnailMode(value: Boolean) {
        // Persists the mode and updates the span only on an actual change; repeated selection of
        // the same mode is ignored.
        if (thumbnailMode != value) {
            thumbnailMode = value
            if (value) {
                UserConfig.saveShelfFoldMode(ShelfFoldMode.GRID)
            } else {
                UserConfig.saveShelfFoldMode(ShelfFoldMode.NORMAL)
            }
            this.updateGridSpan()
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<SellOrder> = when (viewType) {
        0 -> {
            val item = gridsHelper.viewPool().obtain() as AssetView
            SellOrderAssetHolder(item, selectionContract, onSelect = { order, view ->
                if (order.isSelectable()) {
                    val checked = !view.checked
                    val result = pickerActivity?.selectOrder(order, LocalSellingType.AUCTION, checked) ?: false
                    if (result) {
                        view.checked = checked
                    }
                }
            })
        }
        1 -> {
            val item = AssetThumbView(parent.context)
            SellOrderThumbHolder(item, selectionContract, onSelect = { order, view ->
                if (order.isSelectable()) {
                    val checked = !view.isSelected
                    val result = pickerActivity?.selectOrder(order, LocalSellingType.AUCTION, checked) ?: false
                    if (result) {
                        view.isSelected = checked
                    }
                }
            })
        }
        else -> throw IllegalArgumentException("Unknown viewType $viewType")
    }

    /**
     * All items share one view type taken from the current mode: 0 for the list layout, 1 for
     * thumbnails.
     */
    override fun getAdapterItemViewType(item: SellOrder, position: Int): Int {
        return if (thumbnailMode) 1 else 0
    }
}
