/*
 * Shows the user's selling orders as a selectable grid so the host activity can pick orders from
 * it. Each page request carries the search text and filters that the search bar stored on the
 * adapter. The parsed page reports its total count to the host. Each order's row is drawn as
 * either a full asset card or a thumbnail, depending on a display mode the user can switch and
 * which is persisted. Check marks change only when the host's selection callback accepts the
 * change.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import android.view.ViewGroup
import app.assetview.bindSellingOrdersResult
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.AssetView
import app.userinfo.config.UserInfoConfig
import delegates.viewLazy
import util.GridSpanCalculator
import foldmode.labelResId
import options.DisplayMode
import app.like.InspectionThumbnailManager
import app.paging.PageInfo
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.discovery.ui.AssetThumbViewHolder
import app.discovery.ui.SellOrderAssetHolder2
import app.discovery.ui.SellOrderSelectionCallback
import app.market.request.SellingOrdersModeRequest
import com.netease.buff.R
import app.endpoints.OkResult
import selling.LocalSellingType
import mode.ShelfFoldMode
import util.ViewUtils

class SelectorSellingPickerFragment : ListFragment() {

    companion object {

        fun create(): SelectorSellingPickerFragment {
            return SelectorSellingPickerFragment()
        }
    }

    override var hasToolbar = false

    override val titleTextResId = R.string.title
    override val emptyTextResId: Int = R.string.empty

    override val endedTextResId: Int = R.string.ended
    override val endedFilteredTextResId: Int = R.string.endedFiltered

    /**
     * Sixty dp converted to pixels. It is lazy, so resources are read on first access rather than
     * when the fragment is constructed.
     */
    override val bottomSpaceOverride: Int? by lazy {
        ViewUtils.dpToPx(resources, 60)
    }

    override val style: ListStyle = ListStyle.GRIDS

    override val hasSearchBar: Boolean = true

    override val monitorInspectionBackgroundChanges: Boolean = true

    /**
     * A single helper serves two purposes: it supplies the sample card used to measure tags in
     * performRequest and the pooled AssetViews used for full cards.
     */
    private val gridsHelper by viewLazy { AssetGridsHelper(buffActivity, "selector") }

    /**
     * Starts from the persisted fold mode. A null mode falls back to the normal card layout.
     */
    private var thumbnailMode = UserInfoConfig.shelfFoldMode?.isGrid ?: false

    /**
     * One policy object is shared by every view holder, so selection state for all cells is
     * answered from the same place.
     */
    val selectorContract by lazy {
        SellingPickerSelection(this)
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise the field is set before updateGridSpan,
     * because calculateGridSpan reads it. For example, picking tab index 1 while in normal mode
     * stores GRID and then recomputes the span for thumbnails.
     */
    private fun setThumbnailMode(value: Boolean) {
        if (thumbnailMode != value) {
            thumbnailMode = value
            if (value) {
                UserInfoConfig.shelfFoldMode = ShelfFoldMode.GRID
            } else {
                UserInfoConfig.shelfFoldMode = ShelfFoldMode.NORMAL
            }
            updateGridSpan()
        }
    }

    override fun calculateGridSpan(): Int {
        return GridSpanCalculator.calculate(buffActivity, thumbnailMode)
    }

    // 1 = thumbnail cell, 0 = full asset card
    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        return if (thumbnailMode) 1 else 0
    }

    /**
     * The price-sort control sits on the search bar's tertiary icon.
     */
    private val priceToggleHelper by viewLazy { SortToggleHelper.create(buffActivity, viewSearchBar, SearchView.SideIcon.TERTIARY) }

    override fun initSearchBar() {
        val filterOptions = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.SHELF_MANUAL, PersistentConfig.currentGame, true)
        // Index order matters: 0 is NORMAL and 1 is GRID, matching onModeSelected, which treats
        // index 1 as thumbnail mode.
        val modeTabs = listOf(
                DisplayMode.NORMAL.icon(buffActivity) to getString(ShelfFoldMode.NORMAL.labelResId) as CharSequence,
                DisplayMode.THUMBNAIL.icon(buffActivity) to getString(ShelfFoldMode.GRID.labelResId) as CharSequence)
        viewSearchBar.bind(searchViewListener, filterOptions, secondaryIcons = modeTabs, tertiaryIcons = priceToggleHelper.sortOptions())
        // The mode tab follows the persisted mode, so the bar opens on the layout the grid
        // already uses.
        val modeIndex = if (thumbnailMode) 1 else 0
        viewSearchBar.setIconContent(SearchView.SideIcon.SECONDARY, modeTabs[modeIndex].first, modeTabs[modeIndex].second, modeIndex)
    }

    private val searchViewListener = object : SearchListener(this) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            // The adapter takes the filters and text before reload, so performRequest reads them
            // from it.
            adapter.filters = filters
            adapter.searchText = text
            // Keeps the sort toggle consistent with the filters about to be sent, so its state
            // matches the reloaded list.
            priceToggleHelper.syncFilters(filters)
            reload()
        }

        // Only updates the toggle's own state and does not call reload here.
        override fun onSortSelected(index: Int) {
            priceToggleHelper.select(index)
        }

        override fun onModeSelected(index: Int) {
            setThumbnailMode(index == 1)
        }
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        InspectionThumbnailManager.updateOnSwitchChanges(this)
    }

    override fun parseResponse(result: OkResult<*>): Pair<PageInfo, List<SellOrder>> {
        val page = (result.data as SellingOrdersResponse).ordersPage
        val pair = page.pageInfo to page.items.toList()
        // The count comes from the page info, which is the server total and not this page's item
        // count. It is reported again on every parsed page.
        selectionCallback?.onCountChanged(pair.first.totalCount, LocalSellingType.SELL)
        return pair
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<SellingOrdersResponse> {
        val result = SellingOrdersModeRequest(startPage, pageSize, adapter.searchText, adapter.filters, false).fetch()
        // The tags of each order are built, measured on a sample card, before its card binds them.
        return gridsHelper.sampleView().bindSellingOrdersResult(result)
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<SellOrder> {
        return when (viewType) {
            // View type 0 takes a full card from the helper's shared pool instead of inflating a
            // new one.
            0 -> {
                (gridsHelper.viewPool().acquire() as AssetView).let {
                    SellOrderAssetHolder2(it, selectorContract) { order, view ->
                        if (order.selectable) {
                            // The check mark flips only when the host accepts the change. For
                            // example, if an unchecked card is tapped and the host returns false,
                            // the card stays unchecked. Taps on orders that are not selectable are
                            // ignored.
                            val selected = !view.checked
                            if (selectionCallback?.selectOrder(order, LocalSellingType.SELL, selected) == true) {
                                view.checked = selected
                            }
                        }
                    }
                }
            }
            1 -> {
                // Thumbnail cells are built fresh and not taken from the pool.
                val view = AssetThumbView(parent.context)
                AssetThumbViewHolder(view, selectorContract) { order, view ->
                    if (order.selectable) {
                        // Follows the same accept-then-flip rule as the full card, but uses the
                        // view's selected state instead of its check mark.
                        val selected = !view.isSelected
                        if (selectionCallback?.selectOrder(order, LocalSellingType.SELL, selected) == true) {
                            view.isSelected = selected
                        }
                    }
                }
            }
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    /**
     * Looked up from the current activity on every access. When the activity does not implement
     * the callback, the count is not reported and taps never change a check mark.
     */
    internal val selectionCallback: SellOrderSelectionCallback?
        get() {
            return buffActivity as? SellOrderSelectionCallback
        }
}
