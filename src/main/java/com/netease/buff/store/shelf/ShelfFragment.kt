/*
 * Shows the user's own listed orders on one of three shelves (sell, sell from backpack, lease),
 * picked by the type in the router arguments, as a paged grid with a search bar, a header and a
 * selection bar. The display mode is loaded per shelf type and decides three things: the grid
 * span, the view type of every row and whether orders are requested folded. Switching into or out
 * of FOLD reloads the list. Search and filter changes go from the search bar through
 * searchContract into the adapter and then reload(), and every page response also refreshes the
 * header helper. Selected orders feed the change-price and cancel actions, and the change-price
 * and fold detail screens report back through onActivityResult, which patches loaded orders in
 * place.
 */
package com.netease.buff.store.shelf

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ViewSlideAnimator
import assets.bindAssetView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.MyListingParams
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.lease.view.GoodsLeaseCardView
import com.netease.buff.market.lease.viewholder.GoodsLeaseCardViewGridsHelper
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.request.CancelOrdersRequest
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.BasicShelfTopBarView
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.R
import com.netease.buff.databinding.StoreShelfSelectionBarBinding
import com.netease.buff.store.shelf.fold.ShelfFoldDetailActivity
import com.netease.buff.widget.recyclerview.scroller.ListItemVisibilitySmoothScroller
import com.netease.buff.core.PersistentConfig
import config.ViewConfigs
import settings.UserSettings
import delegates.viewLazy
import extensions.appendSpan
import extensions.appendSpans
import extensions.color
import util.dpToPx
import extensions.isDisplayed
import extensions.join
import extensions.setOnClickWithDebounce
import extensions.showTooltip
import extensions.string
import extensions.toPriceString
import extensions.withIO
import extensions.fitNavigationBar
import extensions.configure
import features.AppFeatureFlags
import app.market.filterconfig.FilterOrigin
import filtering.FilterHelperContract as FilterContract
import filtering.filterHelperDelegate
import mode.ShelfFoldMode
import foldmode.autoShelfFoldModes
import foldmode.manualShelfFoldModes
import foldmode.labelResId
import goodsstate.GoodsStateManager
import app.like.InspectionThumbnailManager
import paging.HolderContract
import app.paging.PagingViewHolder
import app.paging.TransferState
import remark.RemarkManager
import app.market.request.SellingOrdersModeRequest
import app.market.request.SellingOrdersPagedRequest
import app.endpoints.OkResult
import app.listing.router.ListingCreationRouter
import router.ShelfRouter
import ui.dialog.DialogBuilderHelper
import ui.GridSpanHelper

@Keep
class ShelfFragment : ListFragment() {

    /**
     * GRID_TYPE_* are the adapter view types returned by getAdapterItemViewType and consumed by
     * createDataViewHolder. The ACTIVITY_* values are request codes matched in onActivityResult.
     * ACTIVITY_FOLD_DETAIL is not private, so code outside this class can use it.
     */
    companion object {
        private const val GRID_TYPE_NORMAL = 0
        private const val GRID_TYPE_THUMBNAIL = 1

        private const val ACTIVITY_LIST = 3

        const val ACTIVITY_FOLD_DETAIL = 1
    }

    override val titleTextResId = R.string.store_shelf_title
    override val emptyTextResId = R.string.store_shelf_empty
    override val endedTextResId = R.string.store_shelf_ended
    override val endedFilteredTextResId = R.string.store_shelf_ended_filtered
    /**
     * Flags read by ListFragment to set up the selection bar, pager use and search bar, and to
     * choose which changes it watches.
     */
    override val showSelectionBar = true
    override val inPager = true
    override val hasSearchBar = true
    override val monitorGameSwitch = true
    override val monitorCurrencyChanges = true
    override val monitorInspectionBackgroundChanges = true
    override val style = ListFragment.ListStyle.GRIDS

    override val gridsMarginTop: Int = 0

    /**
     * When the feature flag is off, the minimum reload duration is forced to zero, and
     * performRequest then returns a disabled result at once. Returning null applies no override.
     */
    override val reloadMinDurationOverride: Long?
        get() = if (!AppFeatureFlags.isEnabled()) 0L else null

    /**
     * Read from the fragment arguments under the key "_arg" on first access. A missing or wrongly
     * typed argument throws there, and every type-based branch in this class depends on it.
     */
    private val args: ShelfRouter.Args by lazy { (requireArguments().getSerializable("_arg") as? ShelfRouter.Args)!! }

    /**
     * Optional listing parameters parsed from the router args. initSearchBar applies their filters
     * a single time.
     */
    private val params: MyListingParams? by viewLazy { MyListingParams.parse(args.params) }

    /**
     * Set by the first initSearchBar run, so the router's filters reach the search bar only once,
     * even though onLoggedIn rebuilds the search bar again.
     */
    private var initFilterApplied = false

    private var cardMode: ShelfFoldMode = ShelfFoldMode.NORMAL
    /**
     * Guards the one-time read in getCardMode. Code must read cardMode through getCardMode and not
     * directly, or the stored mode is missed.
     */
    private var thumbnailModeInitialized = false

    /**
     * The mode is read from ViewConfigs once per fragment instance, separately for each shelf
     * type. NORMAL is used when nothing was stored.
     */
    private fun getCardMode(): ShelfFoldMode {
        if (!thumbnailModeInitialized) {
            cardMode = when (args.type) {
                ShelfRouter.Type.SELL -> ViewConfigs.sellShelfCardMode ?: ShelfFoldMode.NORMAL
                ShelfRouter.Type.SELL_BACKPACK -> ViewConfigs.backpackShelfCardMode ?: ShelfFoldMode.NORMAL
                ShelfRouter.Type.LEASE -> ViewConfigs.leaseShelfCardMode ?: ShelfFoldMode.NORMAL
            }
            thumbnailModeInitialized = true
        }
        return cardMode
    }

    /**
     * Writes the new mode back to the ViewConfigs slot of this shelf type, so the next fragment
     * for the same type starts in it, and recomputes the grid span. Setting the current value
     * again does nothing. Reloading is left to the caller; see onModeSelected.
     */
    private fun setCardMode(value: ShelfFoldMode) {
        if (cardMode != value) {
            cardMode = value
            when (args.type) {
                ShelfRouter.Type.SELL -> ViewConfigs.sellShelfCardMode = value
                ShelfRouter.Type.SELL_BACKPACK -> ViewConfigs.backpackShelfCardMode = value
                ShelfRouter.Type.LEASE -> ViewConfigs.leaseShelfCardMode = value
            }
            updateGridSpan()
        }
    }

    /**
     * The span depends only on the activity and on whether the current mode is a grid mode.
     */
    override fun calculateGridSpan(): Int {
        return GridSpanHelper.calculate(buffActivity, getCardMode().isGrid)
    }

    /**
     * Every row gets the same view type, decided by the mode alone. A mode change therefore needs
     * updateGridSpan and a rebind to swap holders.
     */
    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        return if (getCardMode().isGrid) GRID_TYPE_THUMBNAIL else GRID_TYPE_NORMAL
    }

    /**
     * Casts without a check, so the adapter must hold only SellOrder items.
     */
    override fun isItemSelectable(item: Any): Boolean {
        return (item as SellOrder).selectable
    }

    /**
     * The string passed to AssetGridsHelper differs per shelf type. This helper also supplies the
     * sample view used in performRequest, and leaseGridsHelper wraps it.
     */
    private val gridsHelper by viewLazy {
        AssetGridsHelper(buffActivity, when (args.type) {
            ShelfRouter.Type.SELL -> "listing"
            ShelfRouter.Type.SELL_BACKPACK -> "listing - consigned"
            ShelfRouter.Type.LEASE -> "rent_list"
        })
    }
    /**
     * Builds on gridsHelper and supplies the GoodsLeaseCardView instances used for lease rows.
     */
    private val leaseGridsHelper by viewLazy { GoodsLeaseCardViewGridsHelper(gridsHelper, true) }

    /**
     * Clears whatever is in viewSelectionBar and inflates this shelf's own bar into it. On the
     * lease shelf the change-price button gets the lease button color. Both happen on first
     * access.
     */
    val selectionBarBinding by viewLazy {
        viewSelectionBar.removeAllViews()
        StoreShelfSelectionBarBinding.inflate(layoutInflater, viewSelectionBar, true).apply {
            when (args.type) {
                ShelfRouter.Type.SELL, ShelfRouter.Type.SELL_BACKPACK -> Unit
                ShelfRouter.Type.LEASE -> {
                    val primaryButtonBgColor = R.color.shelf_lease_button
                    changePrice.setButtonBackgroundStyleColor(primaryButtonBgColor)
                }
            }
        }
    }

    override val header: View by viewLazy { headerUIHelper.headerBinding().root }
    /**
     * One header helper per view, created for this shelf type. The methods below notify it of
     * reloads, loads, failures, responses, filter changes and destruction.
     */
    val headerUIHelper by viewLazy { ShelfHeaderUIHelper(this, args.type) }

    /**
     * Creating the top bar replaces any content of viewSearchBarContainer with it, at full width
     * and wrapped height.
     */
    private val topBarView by viewLazy {
        BasicShelfTopBarView(buffActivity).apply {
            viewSearchBarContainer.removeAllViews()
            viewSearchBarContainer.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Sell and backpack shelves use the selling sort options and the lease shelf uses the lease
     * ones. Both put their toggle on the tertiary icon of the search bar.
     */
    private val priceToggleHelper by viewLazy {
        when (args.type) {
            ShelfRouter.Type.SELL, ShelfRouter.Type.SELL_BACKPACK -> SortToggleHelper.forSelling(buffActivity, topBarView.searchBar, SearchView.SideIcon.TERTIARY)
            ShelfRouter.Type.LEASE -> SortToggleHelper.forLease(buffActivity, topBarView.searchBar, SearchView.SideIcon.TERTIARY)
        }
    }

    private var _filterHelper: FilterHelper? by filterHelperDelegate()

    /**
     * Single entry point for search bar events. onSearch pushes the new filters and text into the
     * adapter, syncs the sort toggle and the header, then reloads. The FilterHelper built in
     * initSearchBar forwards its searches here too.
     */
    private val searchContract = object : SearchListener(this) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.updateFilters(filters)
            adapter.updateSearchText(text)
            priceToggleHelper.syncFilters(filters)
            headerUIHelper.onFiltersChanged()
            reload()
        }

        override fun onSteamAccountChanged(steamAccount: SteamAccountSearchItem) {
            reload()
        }

        override fun onSortSelected(index: Int) {
            priceToggleHelper.select(index)
        }

        // The index points into the same mode list that initSearchBar gave the search bar: manual
        // modes for SELL, automatic modes otherwise. Only a switch into or out of FOLD reloads,
        // because performRequest sends fold only for FOLD. For example, NORMAL to GRID just
        // changes the span and view type, while GRID to FOLD clears the selection and reloads.
        override fun onModeSelected(index: Int) {
            val originalCardMode = getCardMode()
            when (args.type) {
                ShelfRouter.Type.SELL -> {
                    setCardMode(manualShelfFoldModes()[index])
                }
                ShelfRouter.Type.SELL_BACKPACK -> {
                    setCardMode(autoShelfFoldModes()[index])
                }
                ShelfRouter.Type.LEASE -> {
                    setCardMode(autoShelfFoldModes()[index])
                }
            }
            if (originalCardMode == ShelfFoldMode.FOLD || getCardMode() == ShelfFoldMode.FOLD) {
                adapter.clearSelection()
                reload()
                // Rebinds the rows already on screen right away with the new view type while the
                // reload runs.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Any remark change redraws every row; the assetId is not used to narrow this down.
     */
    private val remarkReceiver by lazy {
        object : RemarkManager.Receiver() {
            override fun onRemarkChanged(assetId: String) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Tells the goods detail screen which page it was opened from and how to page through this
     * list.
     */
    private val transferContract = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage get() {
            return when (args.type) {
                ShelfRouter.Type.SELL -> GoodsDetailRouter.GoodsPage.SHELF_AUTO
                ShelfRouter.Type.SELL_BACKPACK -> GoodsDetailRouter.GoodsPage.SHELF_AUTO
                ShelfRouter.Type.LEASE -> GoodsDetailRouter.GoodsPage.SHELF_LEASE
            }
        }

        // Built on each access from a copy of the adapter filters, so adding "fold" leaves the
        // adapter's own map unchanged. The sell shelves add the current mode's fold value so the
        // detail screen asks for the same folded or unfolded list. The lease shelf passes the
        // filters unchanged. All three pass the search bar's steam id.
        override val transferState: TransferState<GoodsDetailItem> get() {
            val nonNullParams = adapter.filters.toMutableMap()
            return when (args.type) {
                ShelfRouter.Type.SELL -> {
                    nonNullParams["fold"] = getCardMode().foldValue
                    GoodsDetailRouter.createTransferState(adapter, GoodsDetailRouter.GoodsPage.SHELF_OTHERS, nonNullParams, steamId = topBarView.searchBar.steamID)
                }
                ShelfRouter.Type.SELL_BACKPACK -> {
                    nonNullParams["fold"] = getCardMode().foldValue
                    GoodsDetailRouter.createTransferState(adapter, GoodsDetailRouter.GoodsPage.SHELF_AUTO, nonNullParams, steamId = topBarView.searchBar.steamID)
                }
                ShelfRouter.Type.LEASE -> GoodsDetailRouter.createTransferState(adapter, GoodsDetailRouter.GoodsPage.SHELF_LEASE, nonNullParams, steamId = topBarView.searchBar.steamID)
            }
        }
    }

    /**
     * Scrolls a tapped row into view while keeping it clear of the selection bar at the bottom.
     * The top inset is zero.
     */
    private val listItemSelectionAutoScroller by viewLazy {
        ListItemVisibilitySmoothScroller(requireContext(), { 0 }, { viewSelectionBar.height })
    }

    /**
     * Any goods-state change from the sources registered in onPostInitialize reloads the whole
     * list.
     */
    private val goodsStateReceiver by lazy {
        object : GoodsStateManager.Receiver() {
            override fun onChanged() {
                reload()
            }
        }
    }

    override fun initSelectionBar() {
        viewSelectionBar.fitNavigationBar()
        // Returning true consumes every touch on the bar, so taps between its buttons do not fall
        // through to the list underneath.
        viewSelectionBar.setOnTouchListener { _, _ -> true }
        // The button stays in its loading state until prepareForSelling's success callback calls
        // done or sellPreparationError calls fail.
        selectionBarBinding.changePrice.setOnClickWithDebounce {
            selectionBarBinding.changePrice.loading()
            prepareForSelling()
        }
        selectionBarBinding.cancelOrders.setOnClickWithDebounce {
            val orders = adapter.selectedOrders
            val totalItems = orders.sumOf { it.count }
            // The limit counts items, not orders, and a folded order counts as its count. Two
            // folded orders of 30 each (60) are refused even though only two rows are selected.
            if (totalItems > 50) {
                toastLong(getString(R.string.store_shelf_limit, 50))
            } else {
                val game = CoreSettings.currentGame()
                cancelOrdersPreCheck(game, orders)
            }
        }
        selectionBarBinding.selectPage.setOnClickWithDebounce {
            val endSelectable = adapter.dataSize
            val layoutManager = layoutManager
            // offset is 1 when a header row comes before the data, turning adapter positions into
            // data positions.
            val offset = if (header != null) 1 else 0
            // Selects the data rows whose views are mostly visible in the list
            val rects = (0 until layoutManager.childCount).mapNotNull { index ->
                val view = layoutManager.getChildAt(index) ?: return@mapNotNull null
                val adapterPosition = layoutManager.getPosition(view)
                val position = adapterPosition - offset
                if (adapterPosition == -1 || adapterPosition < offset) return@mapNotNull null
                // A view more than 35% scrolled off the top is skipped. With a height of 200 px,
                // top -60 passes and top -80 is dropped because -80 < -70.
                if (view.top < -view.height * 0.35) return@mapNotNull null
                // At the bottom the allowance is half a view: a 200 px view is kept while its
                // bottom is at most 100 px below the list's bottom edge.
                if (view.bottom > viewList.height + view.height * 0.5) return@mapNotNull null
                // Positions past the loaded data and orders that are not selectable are left out.
                if (position >= endSelectable || !adapter.isSelectable(position)) return@mapNotNull null
                position to true
            }
            // Each collected pair marks its data position as selected.
            adapter.select(rects)
        }
        // Store status starts from null here. onShown refreshes it for SELL and LEASE.
        topBarView.populateStoreState(null, buffActivity)
    }

    /**
     * Can run more than once, since onLoggedIn calls it again. Each run rebuilds the filter helper
     * and the search bar icons, but the router filters are applied only on the first run.
     */
    override fun initSearchBar() {
        val nonNullFilterOrigin = when (args.type) {
            ShelfRouter.Type.SELL -> GameFilters.ListingPage.SHELF_MANUAL
            ShelfRouter.Type.SELL_BACKPACK -> GameFilters.ListingPage.SHELF_AUTO
            ShelfRouter.Type.LEASE -> GameFilters.ListingPage.SHELF_RENT_LISTING
        }
        // When no filter set is configured for this page, the current game is used with no
        // categories, and no FilterHelper is created below.
        val (game, filters) = FilterHelper.findFilterWrappersByPage(nonNullFilterOrigin) ?: (CoreSettings.currentGame() to emptyList())
        val mutableFilterCategories = filters.toMutableList()
        var isStatic = false
        if (mutableFilterCategories.isNotEmpty()) {
            // Only the SELL shelf puts the configuration category first. When that category
            // exists, the helper is built in static mode.
            if (args.type == ShelfRouter.Type.SELL) {
                val staticCategory = FilterHelper.createConfigurationWrapper(game, FilterOrigin.SHELF)
                if (staticCategory != null) {
                    mutableFilterCategories.add(0, staticCategory)
                    isStatic = true
                }
            }
            val newHelper = FilterHelper(object : FilterContract {

                override fun isActive() = searchContract.enabled()

                override fun onSearch(filterText: String?, filters: Map<String, String>) {
                    // A null filter text becomes an empty search.
                    searchContract.onSearch(filterText ?: "", filters)
                }

            }, mutableFilterCategories, game, isStatic)
            _filterHelper = newHelper
            headerUIHelper.bindFilterHelper(newHelper, isStatic, FilterOrigin.SHELF)
        } else {
            // Drops any helper from an earlier run, so the search bar is bound without filters.
            _filterHelper = null
        }

        topBarView.searchBar.bindFilterHelper(
            filterHelper = _filterHelper,
            contract = searchContract,
            secondaryIcons = when (args.type) {
                // These icons must stay in the same order as the mode lists indexed in
                // onModeSelected and in selectedMode below.
                ShelfRouter.Type.SELL -> manualShelfFoldModes().map { modeIcon(it) to string(it.labelResId) }
                ShelfRouter.Type.SELL_BACKPACK, ShelfRouter.Type.LEASE -> autoShelfFoldModes().map { modeIcon(it) to string(it.labelResId) }
            },
            tertiaryIcons = priceToggleHelper.sortOptions())
        // indexOf gives -1 when the stored mode is not in this shelf's list.
        val selectedMode = when (args.type) {
            ShelfRouter.Type.SELL -> manualShelfFoldModes().indexOf(getCardMode())
            ShelfRouter.Type.SELL_BACKPACK, ShelfRouter.Type.LEASE -> autoShelfFoldModes().indexOf(getCardMode())
        }
        topBarView.searchBar.setIconContent(SearchView.SideIcon.SECONDARY, modeIcon(getCardMode()), string(getCardMode().labelResId), selectedMode)

        if (!initFilterApplied) {
            initFilterApplied = true

            val params = params
            if (params != null) {
                // Router filters, when present, are pushed into the search bar.
                params.filters()?.let { f -> topBarView.searchBar.updateFilters(f) }
            }
        }
    }

    /**
     * Runs the cancel request off the UI thread and reports on the UI. A MessageResult fails the
     * button and shows the server message. An OkResult finishes the button and picks the toast
     * from the failure list, counting items in the same way as the 50-item check.
     */
    private fun cancelOrdersImpl(game: String, orders: List<SellOrder>) = launchOnUI {
        when (val result = withIO { CancelOrdersRequest(game, orders).execute() }) {
            is MessageResult -> showCancelOrdersError(result.message)
            is OkResult -> {
                val failureCodes = result.data.failures
                val totalItems = orders.sumOf { order -> order.count }
                if (failureCodes.isEmpty()) {
                    selectionBarBinding.cancelOrders.done()
                    toastLong(getString(R.string.store_shelf_cancel_success, totalItems))
                } else {
                    selectionBarBinding.cancelOrders.done()
                    // Examples: 5 items with 2 failures gives the partial text with 3 and 2. 5
                    // items with 5 failures gives the all-failed text. A single failed item uses
                    // the one-item text.
                    toastLong(when {
                        totalItems == 1 -> getString(R.string.store_shelf_cancel_one)
                        totalItems == failureCodes.size -> getString(R.string.store_shelf_cancel_all, totalItems)
                        else -> getString(R.string.store_shelf_cancel_partial, totalItems - failureCodes.size, failureCodes.size)
                    })
                }
                // The notified sources include some that this fragment registers for in
                // onPostInitialize. No reload is started directly here.
                when (args.type) {
                    ShelfRouter.Type.SELL, ShelfRouter.Type.LEASE -> GoodsStateManager.notifyChanged(GoodsStateManager.Source.INVENTORY, GoodsStateManager.Source.SHELF_MANUAL, GoodsStateManager.Source.SHELF_LEASE)
                    ShelfRouter.Type.SELL_BACKPACK -> GoodsStateManager.notifyChanged(GoodsStateManager.Source.BACKPACK, GoodsStateManager.Source.SHELF_DEPOSIT)
                }
            }
        }
    }

    /**
     * Shows the confirmation dialog through proceedCancelingOrders on the UI thread.
     */
    private fun cancelOrdersPreCheck(game: String, items: List<SellOrder>) = launchOnWorkers {
        launchOnUI { proceedCancelingOrders(game, items) }
    }

    /**
     * Up to 10 items lists one bullet line per order with its name; more shows only the total.
     * Counting is by items, so three folded orders of 4 each (12) get the count message. The
     * dialog cannot be cancelled by tapping outside. Confirming starts cancelOrdersImpl and puts
     * the cancel button into loading until it reports done or fail.
     */
    fun proceedCancelingOrders(game: String, orders: List<SellOrder>) {
        val totalItems = orders.sumOf { it.count }
        val message: String
        val title: String?
        if (totalItems <= 10) {
            // Every order here must have non-null goods, or the !! throws.
            message = join("\n", orders.map { order -> "\u2022 " + order.goods!!.name })
            title = getString(R.string.store_shelf_cancel_confirm_title)
        } else {
            message = getString(R.string.store_shelf_cancel_confirm_count, totalItems)
            title = null
        }
        DialogBuilderHelper.builder(activity as BuffActivity)
            .title(title)
            .message(message)
            .positive(R.string.store_shelf_cancel_confirm) { _, _ ->
                cancelOrdersImpl(game, orders)
                selectionBarBinding.cancelOrders.loading()
            }
            .negative(R.string.store_shelf_cancel_dismiss, null)
            .cancelable(false)
            .show()
    }

    /**
     * Collects the selected orders, the fold flag and the steam id and hands them to
     * ListingCreationRouter with request code ACTIVITY_LIST, which onActivityResult handles. Both
     * sell shelves use the sell price change and the lease shelf uses the rent one. Success
     * finishes the button; an error goes to sellPreparationError.
     */
    private fun prepareForSelling() = launchOnUI {
        val items = adapter.selectedOrders
        val fold = getCardMode() == ShelfFoldMode.FOLD
        val steamID = topBarView.searchBar.steamID
        val mode: ListingCreationRouter.ListingType
        when (args.type) {
            ShelfRouter.Type.SELL -> mode = ListingCreationRouter.ListingType.CHANGE_PRICE_SELL
            ShelfRouter.Type.SELL_BACKPACK -> mode = ListingCreationRouter.ListingType.CHANGE_PRICE_SELL
            ShelfRouter.Type.LEASE -> mode = ListingCreationRouter.ListingType.CHANGE_PRICE_RENT
        }
        ListingCreationRouter.changePrice(
            this@ShelfFragment, ACTIVITY_LIST, items,
            { selectionBarBinding.changePrice.done() },
            { message -> sellPreparationError(message) },
            fold = fold, mode = mode, steamID = steamID
        )
    }

    /**
     * Shows the message and fails the change-price button that was set to loading when the action
     * started.
     */
    fun sellPreparationError(message: String) {
        toastLong(message)
        selectionBarBinding.changePrice.fail()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Fold detail returns the selection made inside one folded order. The order is matched
            // by foldId and gets the chosen ids and count. Its row is then selected or deselected
            // according to result.selected().
            ACTIVITY_FOLD_DETAIL -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = ShelfFoldDetailActivity.parseResult(data) ?: return
                    val order = adapter.orders.firstOrNull { order -> order.foldId == result.foldId() }
                    if (order != null) {
                        order.foldSelection.setSelectedIds(result.selectedIds())
                        order.foldSelection.setSelectedCount(result.selectedCount())
                    }
                    val positionToUpdate = adapter.orders.indexOfFirst { it == order }
                    // If no loaded order matches the foldId, indexOfFirst finds nothing and the
                    // list is left unchanged.
                    if (positionToUpdate != -1) {
                        adapter.select(listOf(positionToUpdate to result.selected()))
                        // The +1 turns the data position into the adapter position, past the
                        // header row.
                        adapter.notifyItemChanged(positionToUpdate + 1)
                    }
                }
            }
            // Price change results are matched to loaded orders by asset id and patched in place
            // instead of reloading. Gift orders get only a new gift price. Other orders get a new
            // price and, where the result has them, the rent fields. Orders with no matching
            // result stay as they are.
            ACTIVITY_LIST -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = ListingCreationRouter.parseResult(data)
                    for (order in adapter.orders) {
                        val changedItem = result.results().firstOrNull { item -> item.assetId == order.assetInfo.assetId }
                            ?: continue
                        if (order.goods?.isGift == true) {
                            order.giftPrice = changedItem.price.toPriceString()
                        } else {
                            order.price = changedItem.price.toPriceString()
                            changedItem.maxDays?.let { order.rentOrder?.maxDays = it }
                            changedItem.unitPrice?.let { order.rentOrder?.unitPrice = it.toPriceString() }
                            changedItem.deposit?.let { order.rentOrder?.deposit = it.toPriceString() }
                        }
                    }
                    // Fetches page 1 with a page size of 1 only to refresh the header; the list
                    // items are not replaced.
                    launchOnWorkers {
                        val firstPageResult = performRequest(1, 1, false)
                        if (firstPageResult is OkResult<*>) {
                            launchOnUI {
                                headerUIHelper.onResponse(firstPageResult)
                            }
                        }
                    }
                    // Redraws the patched rows and then drops the selection.
                    adapter.notifyDataSetChanged()
                    adapter.clearSelection()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back first clears an active selection, shown by a visible selection bar, and is consumed;
     * otherwise it is passed on. The initialized and binding checks keep viewSelectionBar from
     * being touched when there is no view.
     */
    override fun onBackPressed(): Boolean {
        if (initialized && binding != null && viewSelectionBar.isDisplayed()) {
            adapter.clearSelection()
            return true
        }
        return false
    }

    /**
     * Fills the view pool of the helper that matches this shelf type on a worker and sets the span
     * for the stored mode. It also registers the receivers that onDestroyView unregisters, so the
     * two lists of calls must stay paired.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onPostInitialize() {
        super.onPostInitialize()
        when (args.type) {
            ShelfRouter.Type.SELL, ShelfRouter.Type.SELL_BACKPACK -> {
                launchOnWorkers { gridsHelper.viewPool() }
            }
            ShelfRouter.Type.LEASE -> {
                launchOnWorkers { leaseGridsHelper.viewPool() }
            }
        }
        updateGridSpan()
        RemarkManager.register(remarkReceiver)
        GoodsStateManager.register(goodsStateReceiver, GoodsStateManager.Source.BACKPACK, GoodsStateManager.Source.SHELF_DEPOSIT, GoodsStateManager.Source.SHELF_MANUAL, GoodsStateManager.Source.SHELF_LEASE)
        InspectionThumbnailManager.updateOnSwitchChanges(this)
    }

    /**
     * Lets the header react before the base class handles the failure, and returns the base result
     * unchanged.
     */
    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        headerUIHelper.onLoadFailure()
        return super.onLoadFailure(messageResult)
    }

    override fun onLoaded() {
        super.onLoaded()
        headerUIHelper.onLoad()
    }

    /**
     * The header is told before the base class starts the reload.
     */
    override fun onReload() {
        headerUIHelper.onReload()
        super.onReload()
    }

    /**
     * Does nothing while this page is not shown, so a hidden shelf in the pager never changes the
     * main tabs. Outside MainActivity it also does nothing.
     */
    private fun showBottomNavigation(show: Boolean) {
        if (!shown) return
        val mainActivity = (buffActivity as? MainActivity)
        mainActivity?.switchToTab(MainActivity.Tab.TAB_SELLING, show)
    }

    private fun showCancelOrdersError(message: String) {
        toastLong(message)
        selectionBarBinding.cancelOrders.fail()
    }

    /**
     * In FOLD mode one row can stand for many items, so the count sums the selected orders'
     * counts; other modes count selected rows. The figure is capped at the selectable total: with
     * 30 selectable, folded orders of 5, 5 and 2 show "12 / 30". Zero hides the bar, clears every
     * order's fold selection and brings back the bottom navigation. Any other number shows the bar
     * and hides the navigation.
     */
    private fun updateSelectionState() {
        val selectionInfo = adapter.selectionInfo
        val totalSelectables = selectionInfo?.total ?: 0
        val totalItems = if (getCardMode() == ShelfFoldMode.FOLD) {
            adapter.selectedOrders.sumOf { it.count }
        } else {
            adapter.selectedCount
        }
        val selectedItems = totalSelectables.coerceAtMost(totalItems)
        val viewAttacher = viewSelectionBar
        if (selectedItems == 0) {
            for (order in adapter.orders) {
                order.foldSelection.clear()
            }
            showBottomNavigation(true)
            ViewSlideAnimator.hideWithSlide(viewAttacher, View.GONE)
            selectionBarBinding.selectionText.text = ""
        } else {
            showBottomNavigation(false)
            ViewSlideAnimator.showWithSlide(viewAttacher)
            selectionBarBinding.selectionText.text = SpannableStringBuilder().apply {
                // The selected number is drawn in the highlight color at 1.2 times the size,
                // followed by the total in plain text.
                appendSpans(selectedItems.toString(), ForegroundColorSpan(color(R.color.shelf_selection_count)), RelativeSizeSpan(1.2f))
                appendSpan(" / $totalSelectables")
            }
        }
    }

    override fun onSelectionUpdated(selected: Int, total: Int) {
        super.onSelectionUpdated(selected, total)
        updateSelectionState()
    }

    /**
     * Redoes the selection state on every show, because showBottomNavigation acts only while the
     * page is shown. The header is refreshed at the end.
     */
    override fun onShown() {
        super.onShown()
        updateSelectionState()
        when (args.type) {
            ShelfRouter.Type.SELL -> {
                topBarView.updateStoreStatus(buffActivity)
                // The fold guide tooltip appears only on the SELL shelf, only while the guide is
                // enabled and not yet shown. Posting waits until the search bar is laid out, so
                // the icon has a position.
                if (UserSettings.foldGuideEnabled() && !UserSettings.foldGuideShown()) {
                    topBarView.searchBar.post {
                        val secondaryIcon = topBarView.searchBar.getSecondaryIcon()
                        val hint = getString(R.string.store_shelf_hint)
                        val xOffset = -resources.dpToPx(18)
                        val yOffset = resources.dpToPx(14)
                        // Gravities: TOP|END, BOTTOM|END and END
                        secondaryIcon.showTooltip(hint, 8388661, 8388693, xOffset, yOffset, {}, 8388613)
                    }
                }
            }
            // The backpack shelf does not update the store status.
            ShelfRouter.Type.SELL_BACKPACK -> {
            }
            ShelfRouter.Type.LEASE -> {
                topBarView.updateStoreStatus(buffActivity)
            }
        }
        headerUIHelper.refresh(binding)
    }

    override fun onGameSwitched() {
        super.onGameSwitched()
        headerUIHelper.refresh(binding)
        // The shelf lists the picked game's orders; a list whose view is gone loads when it comes back.
        if (binding != null) reload(true)
    }

    /**
     * Receivers are removed before the base view teardown, matching their registration in
     * onPostInitialize. Only the SELL shelf destroys its filter helper here.
     */
    override fun onDestroyView() {
        RemarkManager.unregister(remarkReceiver)
        GoodsStateManager.unregister(goodsStateReceiver)
        when (args.type) {
            ShelfRouter.Type.SELL -> {
                _filterHelper?.onDestroy()
            }
            ShelfRouter.Type.SELL_BACKPACK -> {
            }
            ShelfRouter.Type.LEASE -> {
            }
        }
        headerUIHelper.onDestroy()
        super.onDestroyView()
    }

    /**
     * Does nothing when the tapped row's holder is not on screen. If the row is not selected, its
     * fold selection is cleared. The row is then smooth-scrolled clear of the selection bar when
     * the scroller says it is needed.
     */
    override fun onListItemTapped(dataPosition: Int) {
        val offset = if (header != null) 1 else 0
        val adapterPosition = dataPosition + offset
        val holder = viewList.findViewHolderForAdapterPosition(adapterPosition) ?: return
        if (!adapter.extras[dataPosition].selected) {
            adapter.orders[dataPosition].foldSelection.clear()
        }
        if (listItemSelectionAutoScroller.shouldScroll(layoutManager, holder.itemView)) {
            listItemSelectionAutoScroller.targetPosition = adapterPosition
            layoutManager.startSmoothScroll(listItemSelectionAutoScroller)
        }
    }

    /**
     * Rebuilds the search bar before the base class handles the login. initFilterApplied keeps the
     * router filters from being applied a second time.
     */
    override fun onLoggedIn() {
        initSearchBar()
        super.onLoggedIn()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list's own size does not change with its content.
        viewList.setHasFixedSize(true)

        viewRefreshView.configure()

        // Store settings are shown on every shelf except the backpack one.
        topBarView.setStoreSettingsVisible(args.type != ShelfRouter.Type.SELL_BACKPACK, buffActivity)
        // binding!! throws if the base class has not created the binding by this point.
        headerUIHelper.attach(binding!!.listTopContainer)
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val bestResponse = (result.data as SellingOrdersResponse).page
        // The header is updated from every page response, and the page supplies its paging state
        // and orders.
        headerUIHelper.onResponse(result)
        return bestResponse.pageInfo to bestResponse.items
    }

    /**
     * Returns a disabled result at once when the feature flag is off. Otherwise it takes a sample
     * view from gridsHelper and requests the page with the search text, filters and steam id. The
     * response goes through bindAssetView with that view. The lease shelf uses the paged request,
     * which has no fold or mode options.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        if (!AppFeatureFlags.isEnabled()) return AppFeatureFlags.disabledResult<SellingOrdersResponse>()
        val assetView = gridsHelper.sampleView()
        val response = when (args.type) {
            ShelfRouter.Type.SELL -> {
                // Listings are requested folded only in FOLD mode. The manual shelf asks the manual
                // modes, the backpack shelf the automatic one.
                SellingOrdersModeRequest(startPage, pageSize, adapter.searchText, adapter.filters, autoMode = false, fold = getCardMode() == ShelfFoldMode.FOLD, steamId = topBarView.searchBar.steamID)
                        .execute()
            }
            ShelfRouter.Type.SELL_BACKPACK -> {
                // Differs from the SELL request only in autoMode = true.
                SellingOrdersModeRequest(startPage, pageSize, adapter.searchText, adapter.filters, autoMode = true, fold = getCardMode() == ShelfFoldMode.FOLD, steamId = topBarView.searchBar.steamID)
                        .execute()
            }
            ShelfRouter.Type.LEASE -> {
                SellingOrdersPagedRequest(startPage, pageSize, adapter.searchText, adapter.filters, steamId = topBarView.searchBar.steamID)
                        .execute()
            }
        }
        return bindAssetView(assetView, response)
    }

    override fun updateGridAdapterOnConfigChanged() {
        super.updateGridAdapterOnConfigChanged()
        gridsHelper.onConfigChanged()
    }

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: HolderContract): RecyclerView.ViewHolder {
        return ShelfHeaderViewHolder(header)
    }

    /**
     * The view type picks the holder. In normal card mode, sell and backpack rows reuse an
     * AssetView from the pool, while lease rows use a GoodsLeaseCardView and pass its inner
     * assetView; the lease holder gets no steam id lambda. Grid modes build a new AssetThumbView
     * for each holder instead of using the pool.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): PagingViewHolder<SellOrder> {
        when (viewType) {
            GRID_TYPE_NORMAL -> {
                return when (args.type) {
                    ShelfRouter.Type.SELL, ShelfRouter.Type.SELL_BACKPACK -> {
                        val view = gridsHelper.viewPool().obtain() as AssetView
                        // The lambdas read the adapter and the search bar when they are called, so
                        // holders see the current filters, selection and steam id rather than the
                        // values at creation time.
                        ShelfViewHolder(args.type, view, view, holderContract, transferContract, gridsHelper, this, getAdapterFilters = { adapter.filters }, getSelectedItems = { adapter.selectedOrders }, getSteamId = { topBarView.searchBar.steamID })
                    }
                    ShelfRouter.Type.LEASE -> {
                        val view = leaseGridsHelper.viewPool().obtain() as GoodsLeaseCardView
                        ShelfViewHolder(args.type, view, view.assetView, holderContract, transferContract, gridsHelper, this, getAdapterFilters = { adapter.filters }, getSelectedItems = { adapter.selectedOrders })
                    }
                }
            }
            GRID_TYPE_THUMBNAIL -> {
                return SellOrderItemHolder(AssetThumbView(parent.context), holderContract, transferContract, shelfType = args.type)
            }
            else -> {
                // Only the two types returned by getAdapterItemViewType are expected here.
                throw IllegalArgumentException("Unknown viewType $viewType")
            }
        }
    }

    /** The loaded orders: every item of this list is a [SellOrder]. */
    @Suppress("UNCHECKED_CAST")
    private val ListFragment.ListAdapter.orders: List<SellOrder>
        get() = items as List<SellOrder>

    /** The selected orders. */
    private val ListFragment.ListAdapter.selectedOrders: List<SellOrder>
        get() = selectedItems().filterIsInstance<SellOrder>()

    /** The icon of the display [mode]'s tab on the search bar. */
    private fun modeIcon(mode: ShelfFoldMode) = androidx.core.content.ContextCompat.getDrawable(requireContext(), when (mode) {
        // Each mode maps to one drawable, and getDrawable must find it or the !! throws.
        ShelfFoldMode.NORMAL -> R.drawable.ic_display_list
        ShelfFoldMode.FOLD -> R.drawable.ic_fold
        ShelfFoldMode.GRID -> R.drawable.ic_display_grid
    })!!
}
