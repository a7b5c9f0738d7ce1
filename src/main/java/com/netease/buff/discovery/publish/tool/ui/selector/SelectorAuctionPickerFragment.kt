/*
 * Lists the user's ongoing auction sell orders in a paged grid so that the hosting activity can
 * pick some of them. performRequest builds an AuctionSellOrdersRequest from the adapter's search
 * text and filters, and parseResponse reports the total count to the host before returning the
 * page. Selection state is held by the host: holders ask selectionContract, which asks the host
 * through SellOrderSelectionCallback, and a click only changes a view when the host accepts it.
 * thumbnailMode picks both the view type and the grid span, and it is saved to UserConfig whenever
 * the user switches mode.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import android.view.ViewGroup
import androidx.core.os.bundleOf
import delegates.ViewProperties
import app.discovery.ui.SellOrderAssetHolder
import app.discovery.ui.SellOrderSelectionCallback
import app.discovery.ui.SellOrderThumbHolder
import app.endpoints.OkResult
import goodsstate.GoodsStateManager as ChangeNotifier
import features.AppFeatureFlags
import util.GridSpanCalculator
import app.like.InspectionThumbnailManager
import app.market.request.AuctionSellOrdersRequest
import app.assetview.bindSellOrderTag
import app.paging.PageInfo
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import selling.LocalSellingType
import mode.ShelfFoldMode
import app.userinfo.config.UserConfig
import util.ContextColors
import foldmode.labelResId
import options.DisplayMode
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

        /** The page takes no arguments. */
        fun newInstance(): BuffFragment {
            // Built through reflection on the no-argument constructor, so no arguments bundle is
            // set.
            return SelectorAuctionPickerFragment::class.java.newInstance() as BuffFragment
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

    /**
     * Drives the sort icon in the search bar's tertiary slot; onSortSelected and onSearch both
     * feed it.
     */
    private val priceToggleHelper by ViewProperties.bindToView(this) { SortToggleHelper.create(buffActivity, viewSearchBar, SearchView.SideIcon.TERTIARY) }

    /**
     * Supplies the pooled AssetView for view type 0 and the sample view that prepareOrders binds
     * tags on.
     */
    val gridsHelper by ViewProperties.bindToView(this) { AssetGridsHelper(buffActivity, "selector") }

    /**
     * Starts from the saved shelf fold mode: true only when a mode is saved and it is grid, false
     * when nothing is saved.
     */
    private var thumbnailMode: Boolean = UserConfig.savedShelfFoldMode()?.isGrid ?: false

    private val selectionContract by lazy { AuctionSelectionContract(this) }

    /**
     * Reloads the whole list when a registered source reports a change; it is registered in
     * onPostInitialize.
     */
    private val autoRefreshTimer: ChangeNotifier.Receiver = object : ChangeNotifier.Receiver() {
        override fun onChanged() {
            reload()
        }
    }

    /**
     * Null when the hosting activity does not implement the callback; then selection checks return
     * false and clicks change nothing.
     */
    private val pickerActivity: SellOrderSelectionCallback?
        get() {
            return buffActivity as? SellOrderSelectionCallback
        }

    /**
     * Selection mode is always on, and setSelected is ignored because the host owns the state.
     * Both isSelected and isItemSelectable return whether the host has marked the order's uniqueId
     * under AUCTION.
     */
    private class AuctionSelectionContract(private val fragment: SelectorAuctionPickerFragment) : SelectionPolicy {

        override fun isSelectionMode(): Boolean = true

        override fun setSelected(dataPosition: Int, checked: Boolean) = Unit

        override fun isSelected(dataPosition: Int): Boolean = isItemSelectable(dataPosition)

        override fun isItemSelectable(dataPosition: Int): Boolean {
            // The cast requires every data item to be a SellOrder.
            val order = fragment.adapter.dataItems()[dataPosition] as SellOrder
            return fragment.pickerActivity?.isSelected(order.uniqueId, LocalSellingType.AUCTION) ?: false
        }
    }

    /**
     * The span depends on thumbnailMode, so setThumbnailMode calls updateGridSpan after each
     * change.
     */
    override fun calculateGridSpan(): Int {
        return GridSpanCalculator.calculate(buffActivity, thumbnailMode)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Inventory changes and auction listings or cancellations both trigger autoRefreshTimer.
        ChangeNotifier.register(autoRefreshTimer, ChangeNotifier.Source.INVENTORY, ChangeNotifier.Source.AUCTION_LISTING_OR_CANCEL)
        InspectionThumbnailManager.updateOnSwitchChanges(this)
    }

    override fun initSearchBar() {
        // Order matters: index 0 is normal and index 1 is grid, matching onModeSelected and
        // modeIndex.
        val modeTabs = listOf(
            DisplayMode.NORMAL.icon(buffActivity) to ContextColors.getString(this, ShelfFoldMode.NORMAL.labelResId) as CharSequence,
            DisplayMode.THUMBNAIL.icon(buffActivity) to ContextColors.getString(this, ShelfFoldMode.GRID.labelResId) as CharSequence
        )
        viewSearchBar.bind(object : SearchListener(this) {

            override fun onSortSelected(index: Int) {
                priceToggleHelper.select(index)
            }

            // Index 1 is the second mode label (GRID), matching the mode index below.
            override fun onModeSelected(index: Int) {
                setThumbnailMode(index == 1)
            }

            // Filters and text are stored on the adapter before reload, because performRequest
            // reads them from there.
            override fun onSearch(text: String, filters: Map<String, String>) {
                adapter.filters = filters
                adapter.searchText = text
                priceToggleHelper.syncFilters(filters)
                reload()
            }
        }, FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.AUCTION_ONGOING), secondaryIcons = modeTabs,
            tertiaryIcons = priceToggleHelper.sortOptions())
        // Shows the current mode on the secondary icon when the bar is built; for example,
        // thumbnailMode true gives index 1, the grid icon and label.
        val modeIndex = if (thumbnailMode) 1 else 0
        viewSearchBar.setIconContent(SearchView.SideIcon.SECONDARY, modeTabs[modeIndex].first, modeTabs[modeIndex].second, modeIndex)
    }

    override fun parseResponse(result: OkResult<*>): Pair<PageInfo, List<SellOrder>> {
        val ret = (result.data as AuctionSellOrdersResponse).toPair()
        // Runs on every parsed page, so the host's count follows the latest response.
        pickerActivity?.onCountChanged(ret.first.totalCount, LocalSellingType.AUCTION)
        return ret
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<AuctionSellOrdersResponse> {
        // With the feature flag off, it returns the flag's disabled result and sends no request.
        if (!AppFeatureFlags.isEnabled()) {
            return AppFeatureFlags.disabledResult()
        }
        val request = AuctionSellOrdersRequest(startPage, pageSize, adapter.searchText, adapter.filters, viewSearchBar.steamID)
        val ret = request.fetch()
        // prepareOrders acts only on an OkResult; other results pass through unchanged.
        prepareOrders(ret)
        return ret
    }

    /**
     * Binds each fetched order's tag on the single shared sample view, one order after another.
     */
    fun prepareOrders(result: ValidatedResult<AuctionSellOrdersResponse>) {
        if (result is OkResult) {
            for (order in result.data.page.items) {
                gridsHelper.sampleView().bindSellOrderTag(order)
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged, which avoids a redundant save and span update.
     */
    private fun setThumbnailMode(value: Boolean) {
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

    /**
     * viewType comes from getAdapterItemViewType: 0 gives a pooled AssetView and 1 gives an
     * AssetThumbView.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<SellOrder> = when (viewType) {
        0 -> {
            val item = gridsHelper.viewPool().obtain() as AssetView
            SellOrderAssetHolder(item, selectionContract, onItemClick = { order, view ->
                if (order.selectable) {
                    // Non-selectable orders are ignored. The view is flipped only if the host's
                    // selectOrder returns true; a missing host yields false, so the view stays as
                    // it was.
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
            SellOrderThumbHolder(item, selectionContract, onItemClick = { order, view ->
                if (order.selectable) {
                    // Same rule as the full view, but the state is kept in isSelected instead of
                    // checked.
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
     * Every item gets the same type, decided by the current mode.
     */
    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        return if (thumbnailMode) 1 else 0
    }
}
