/*
 * Shows the signed-in user's inventory as a paged grid list, as either the Steam inventory page or
 * the fast-supply page. The search bar, its filter helper and the side-icon tabs write the search
 * text and filters into the adapter and then call reload. performRequest builds a
 * FilteredInventoryRequest from that adapter state, the fold state and the Steam ID. parseResponse
 * passes each page to the header helper, the view model and the buy-max-price manager before
 * handing the page info and items back to the list. Receivers for trades, goods state, game
 * switches and remarks are registered in onPostInitialize and unregistered in onDestroyView, and
 * they trigger reloads, search-bar rebuilds or single-item refreshes.
 */
package com.netease.buff.inventory.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import announcements.AnnouncementRepository as AnnouncementManager
import app.market.filterconfig.FilterOrigin
import qe.AppSession as AppState
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.InventoryParams
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.inventory.ui.fold.InventoryFoldDetailActivity
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchContract
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.tradeCenter.model.Trade
import delegates.viewLazy
import util.dpToPx
import extensions.drawable
import androidx.core.view.isVisible
import extensions.resString
import extensions.showTooltip
import inventory.brasavia.AsyncBuyMaxPriceManager
import filtering.FilterHelperContract as FilterContract
import mode.ShelfFoldMode
import foldmode.labelResId
import foldmode.manualShelfFoldModes as foldModes
import app.game.GameConfig as GameManager
import goodsstate.GoodsStateManager as GoodsStateRegistry
import app.like.InspectionThumbnailManager
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import preload.preloadAssetViews
import app.paging.TransferState
import com.netease.buff.market.model.GoodsDetailItem
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.userinfo.config.BrasaViaConfig as FastSupplyPrefs
import prefs.GuidePrefs
import config.ViewConfigs as InventoryPrefs
import prefs.UserPrefs
import remark.RemarkManager
import app.market.request.FilteredInventoryRequest
import com.netease.buff.R
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.model.config.Announcement
import app.endpoints.OkResult
import app.listing.router.InventoryRouter
import app.market.filter2.SearchFilterCallback
import features.AppFeatureFlags
import supplyfilter.SupplyFilters
import trades.TradesManager
import ui.dialog.DialogBuilderHelper as AlertBuilder
import util.GridSpanCalculator
import extensions.configure

/**
 * Grid-style ListFragment for the inventory. The search text and filters live in the adapter, the
 * page type and fold mode live in the view model, and each helper below is built on first use
 * through viewLazy.
 */
@Keep
class InventoryFragment : ListFragment(), SearchFilterCallback {

    companion object {

        /**
         * View type for full asset cards, which are taken from the grids helper's pool.
         * getAdapterItemViewType returns it whenever the current fold mode is not a grid.
         */
        private const val GRID_TYPE_NORMAL = 0

        /**
         * View type for compact thumbnails, used while the fold mode's isGrid is true.
         */
        private const val GRID_TYPE_THUMBNAIL = 1

        /**
         * Request code for the fold detail page; onActivityResult handles only results that carry
         * this code.
         */
        const val ACTIVITY_FOLD_DETAIL = 1
    }

    private val viewModel by viewModels<InventoryViewModel>()

    /**
     * Collects buy-max-price requests that the view holders enqueue on fast-supply pages.
     * parseResponse clears it on page 1, and onDestroyView flushes it.
     */
    private val asyncBuyMaxPriceManager by viewLazy { AsyncBuyMaxPriceManager(this.coroutineScope) }

    /**
     * Supplies the pooled AssetViews for normal holders and the sample view used to preload a
     * request. It is told about configuration changes.
     */
    private val gridsHelper by viewLazy { AssetGridsHelper(this.activity, "inventory") }

    /**
     * Owns the header view and is told about every search change, reload, response, load and load
     * failure, so the header follows the list's state.
     */
    private val headerUIHelper by viewLazy { InventoryHeaderUIHelper(this) }

    override val header: View by viewLazy { headerUIHelper.headerView }

    /**
     * The bottom margin is passed as a lambda, so the helper reads the current value each time
     * instead of the value at creation.
     */
    private val selectionUIHelper by viewLazy {
        InventorySelectionUIHelper(
            this, this.viewSelectionBar, this.viewList, this.adapter, this.layoutManager, { this.bottomMargin },
            InventorySelectionHost.ListInventoryHost(this.viewModel, this.adapter, this.viewSearchBar)
        )
    }

    /**
     * The sort keys are matched to tab indices by position: 0 is time.desc, 1 is price.desc and 2
     * is price.asc. onQuaternaryTabSelected passes the tapped index straight to select.
     */
    private val priceToggleHelper by viewLazy {
        SortToggleHelper.create(
            activity, viewSearchBar, SearchView.SideIcon.QUATERNARY, listOf("time.desc", "price.desc", "price.asc"), R.string.inventory_sort_by_price
        )
    }

    /**
     * Stays null when the page has no filter categories, so every use goes through a safe call.
     * The JvmName annotations rename the generated getter and setter on the JVM.
     */
    @get:JvmName("_getFilterHelper")
    @set:JvmName("_setFilterHelper")
    private var filterHelper: FilterHelper? = null

    /**
     * Receives every search, side-icon and tab event from the search bar, and also the filter
     * helper's searches, which it forwards into onSearch.
     */
    private val searchContract = object : SearchContract(this) {

        // Tertiary icon state that stands for the only-auto-accept filter
        val autoAcceptOnIndex = 1

        // The adapter is updated first because reload, run last, builds the request from
        // adapter.filters and adapter.searchText. The sort toggle and the auto-accept icon are
        // then synced to the same filters, so their displayed state matches the query.
        override fun onSearch(searchText: String, filters: Map<String, String>) {
            adapter.updateFilters(filters)
            adapter.updateSearchText(searchText)
            priceToggleHelper.syncFilters(filters)
            syncSupplyOnlyAutoAcceptIcon(filters)
            headerUIHelper.onSearchChanged()
            reload()
        }

        // Only shows a toast for the tertiary icon's current state. The filter change itself
        // arrives through onTabClick.
        override fun onSideIconClicked(which: SearchView.SideIcon) {
            if (which == SearchView.SideIcon.TERTIARY) {
                if (viewSearchBar.getSideIconSelectedIndex(which) == autoAcceptOnIndex) {
                    toastShort(getString(R.string.inventory_only_auto_accept_on))
                } else {
                    toastShort(getString(R.string.inventory_only_auto_accept_off))
                }
            }
        }

        // Reloads because performRequest sends the search bar's Steam ID with every request.
        override fun onSteamAccountSelected(steamAccount: SteamAccountSearchItem) {
            super.onSteamAccountSelected(steamAccount)
            reload()
        }

        // SECONDARY switches the fold mode, TERTIARY switches the auto-accept filter, and
        // QUATERNARY switches the sort order.
        override fun onTabClick(sideIcon: SearchView.SideIcon, tabIndex: Int) {
            when (sideIcon) {
                SearchView.SideIcon.SECONDARY -> onFoldTabSelected(tabIndex)
                SearchView.SideIcon.TERTIARY -> onTertiaryStateChanged(tabIndex)
                SearchView.SideIcon.QUATERNARY -> onQuaternaryTabSelected(tabIndex)
            }
        }

        // The index is taken from foldModes(), the same list used to build the secondary icons. A
        // reload and a cleared selection happen only when leaving FOLD or when the view model now
        // reports isFolded. Any other switch only sets the flow value, and the card-mode monitor
        // in onPostInitialize then saves it and updates the span.
        fun onFoldTabSelected(index: Int) {
            val oldFoldMode = viewModel.foldStateFlow.value
            viewModel.foldStateFlow.value = foldModes()[index]
            if (oldFoldMode === ShelfFoldMode.FOLD || viewModel.isFolded) {
                adapter.clearSelection()
                reload()
            }
        }

        // Turning the filter on sets ONLY_AUTO_ACCEPT to "1" through the search bar. Turning it
        // off removes the key through the filter helper with a null value, which does nothing when
        // the page has no filter helper.
        fun onTertiaryStateChanged(index: Int) {
            if (index == autoAcceptOnIndex) {
                viewSearchBar.updateFilters(mapOf(SupplyFilters.ONLY_AUTO_ACCEPT to "1"))
            } else {
                filterHelper?.updateFiltersAndRelatedChoices(requireContext(), mapOf("only_auto_accept" to null))
            }
        }

        fun onQuaternaryTabSelected(index: Int) {
            priceToggleHelper.select(index)
        }

    }

    /**
     * Lets the goods detail page page through the same query that this list shows.
     */
    private val transferContract = object : GoodsDetailRouter.TransferContract {

        // The when covers both page types, so every page type maps to a detail page.
        override val page: GoodsDetailRouter.GoodsPage get() {
            return when (viewModel.pageType) {
                InventoryRouter.PageType.STEAM_INVENTORY -> GoodsDetailRouter.GoodsPage.INVENTORY
                InventoryRouter.PageType.FAST_SUPPLY -> GoodsDetailRouter.GoodsPage.FAST_SUPPLY
            }
        }

        // Works on a copy of the adapter's filters, adding fold and steam_id without changing the
        // list's own filters. A missing Steam ID is sent as an empty steam_id parameter but passed
        // as null for steamId.
        override val transferState: TransferState<GoodsDetailItem> get() {
            val params = adapter.filters.toMutableMap()
            params["fold"] = viewModel.foldStateFlow.value.foldValue
            params["steam_id"] = this@InventoryFragment.viewSearchBar.steamID ?: ""
            return GoodsDetailRouter.createTransferState(
                adapter,
                page,
                params,
                onlyAutoAccept = SupplyFilters.isOnlyAutoAccept(adapter.filters),
                steamId = this@InventoryFragment.viewSearchBar.steamID
            )
        }

    }

    /**
     * Fixed settings read by ListFragment: the texts, the search and selection bars, hosting in a
     * pager, currency and inspection monitoring, no top margin and grid style.
     */
    override val titleTextResId: Int = R.string.inventory_title

    override val emptyTextResId: Int = R.string.inventory_empty

    override val endedTextResId: Int = R.string.inventory_ended

    override val endedFilteredTextResId: Int = R.string.inventory_ended_filtered

    override val hasSearchBar: Boolean = true

    override val showSelectionBar: Boolean = true

    override val inPager = true

    override val monitorCurrencyChanges = true

    override val monitorInspectionBackgroundChanges = true

    override val gridsMarginTop: Int = 0

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.GRIDS

    /**
     * Depends on the fold mode, so the card-mode monitor calls updateGridSpan after each mode
     * change to recompute the span.
     */
    override fun calculateGridSpan(): Int {
        return GridSpanCalculator.calculate(activity, viewModel.foldStateFlow.value.isGrid)
    }

    /**
     * Runs again on login and on each game switch, so it rebuilds the filter helper and the icon
     * bindings for the current game. When no filter wrappers exist for the page, it falls back to
     * the current game with no categories, which leaves filterHelper null.
     */
    override fun initSearchBar() {
        val gameType = if (viewModel.isBrasaVia) GameFilters.ListingPage.INVENTORY_FAST_SUPPLY else GameFilters.ListingPage.INVENTORY
        val gameFilters = FilterHelper.findFilterWrappersByPage(gameType) ?: (AppState.currentGame() to emptyList())
        val gameName = gameFilters.first
        val categories = gameFilters.second.toMutableList()

        val hasFilter = categories.isNotEmpty()
        // The configuration wrapper, when present, is placed at index 0 ahead of the page's
        // categories, and hasExtraCategory tells the helper and the header about it.
        if (hasFilter) {
            var hasExtraCategory = false
            val extraCategory = FilterHelper.createConfigurationWrapper(gameName, FilterOrigin.INVENTORY)
            if (extraCategory != null) {
                categories.add(0, extraCategory)
                hasExtraCategory = true
            }
            // The helper's callbacks are routed into searchContract, and a null query becomes an
            // empty string, so filter changes take the same path as typed searches.
            val helper = FilterHelper(object : FilterContract {
                override fun isActive(): Boolean {
                    return searchContract.enabled()
                }

                override fun onSearch(query: String?, params: Map<String, String>) {
                    searchContract.onSearch(query ?: "", params)
                }
            }, categories, gameName, hasExtraCategory)
            filterHelper = helper
            headerUIHelper.bindFilterHelper(helper, hasExtraCategory, FilterOrigin.INVENTORY)

        } else {
            filterHelper = null
        }
        // On pages that are not fast-supply, the tertiary icon list is null.
        this@InventoryFragment.viewSearchBar.bindFilterHelper(
            filterHelper,
            searchContract,
            secondaryIcons = foldModes().map { modeIcon(it) to resString(it.labelResId) },
            tertiaryIcons = brasaViaOnlyAutoAcceptIcons,
            quaternaryIcons = priceToggleHelper.sortOptions()
        )
        // Shows the fold mode that the view model holds, using its position in foldModes() as the
        // tab index, so the icon matches the restored state.
        val foldMode = viewModel.foldStateFlow.value
        viewSearchBar.setIconContent(SearchView.SideIcon.SECONDARY, modeIcon(foldMode), resString(foldMode.labelResId), foldModes().indexOf(foldMode))
        // Runs after the bind, so the initial filters are applied to a search bar that already has
        // its helper and contract.
        viewModel.applyInitFilters(viewSearchBar)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initSelectionBar() {
        selectionUIHelper.bind()
    }

    /**
     * Undoes each registration made in onPostInitialize. It resets the prompt flag so that a new
     * view can show the first-entry prompt again, and on fast-supply pages it flushes the queued
     * buy-max-price requests before the view goes away.
     */
    override fun onDestroyView() {
        TradesManager.unregister(tradeReceiver)
        GoodsStateRegistry.unregister(goodsStateReceiver)
        GameManager.unregisterReceiver(gameChangeReceiver)
        RemarkManager.unregister(remarkReceiver)
        filterHelper?.onDestroy()
        headerUIHelper.release()
        showingFirstEntryBrasaViaPrompt = false
        if (viewModel.isBrasaVia) {
            asyncBuyMaxPriceManager.flush()
        }
        super.onDestroyView()
    }

    /**
     * The cast makes any item that is not an Inventory throw. Strict selection uses the page-level
     * eligibility check, and otherwise the extended one is used.
     */
    override fun isItemSelectable(item: Any): Boolean {
        item as Inventory
        return if (viewModel.strictSelection()) {
            item.isEligibleForPage(viewModel.pageType)
        } else {
            item.isEligibleForExtendedPage(viewModel.pageType)
        }
    }

    override fun onListItemTapped(dataPosition: Int) {
        selectionUIHelper.onItemTapped(dataPosition)
    }

    override fun onLoaded() {
        super.onLoaded()
        headerUIHelper.onLoad()
    }

    /**
     * The header is updated before super decides whether the failure was handled.
     */
    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        headerUIHelper.onLoadFailure()
        return super.onLoadFailure(messageResult)
    }

    /**
     * The search bar is rebuilt before super runs, because the filters depend on the signed-in
     * account's current game.
     */
    override fun onLoggedIn() {
        initSearchBar()
        super.onLoggedIn()
    }

    /**
     * The item and position are not read: while a mode is active, every row uses the same view
     * type.
     */
    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        return if (viewModel.foldStateFlow.value.isGrid) GRID_TYPE_THUMBNAIL else GRID_TYPE_NORMAL
    }

    /**
     * The lambdas read the adapter and the search bar at call time, so a holder always sees the
     * current filters, search text, selection and Steam ID. Both holder types enqueue
     * buy-max-price requests with the asset ID, the only-auto-accept flag and the Steam ID. An
     * unknown view type throws.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<Inventory> {
        return when (viewType) {
            GRID_TYPE_NORMAL -> InventoryItemViewHolder2(
                gridsHelper.viewPool().obtain() as AssetView, holderContract, transferContract, gridsHelper, this,
                getAdapterFilters = { adapter.filters }, getAdapterSearchText = { adapter.searchText }, getSelectedItems = { adapter.selectedItems().filterIsInstance<Inventory>() },
                pageType = viewModel.pageType,
                onAsyncBuyMaxPrice = { _, item ->
                    asyncBuyMaxPriceManager.enqueueBuyMaxPriceRequest(item.assetId, SupplyFilters.isOnlyAutoAccept(adapter.filters), this.viewSearchBar.steamID)
                }, getSteamId = { this.viewSearchBar.steamID }
            )
            GRID_TYPE_THUMBNAIL -> {
                InventoryItemViewHolder(
                    AssetThumbView(parent.context), holderContract, transferContract,
                    pageType = viewModel.pageType,
                    onAsyncBuyMaxPrice = { _, item ->
                        asyncBuyMaxPriceManager.enqueueBuyMaxPriceRequest(item.assetId, SupplyFilters.isOnlyAutoAccept(adapter.filters), this.viewSearchBar.steamID)
                    },
                    getSelectedItems = { adapter.selectedItems().filterIsInstance<Inventory>() }
                )
            }
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    /**
     * Returns 0 while AppFeatureFlags is disabled and null otherwise.
     */
    override val reloadMinDurationOverride: Long?
        get() = if (!AppFeatureFlags.isEnabled()) 0L else null

    /**
     * Warms the view pool on a worker thread. The retrieved-asset snapshot is taken before the
     * trade receiver is registered, so the first trade callback compares against it. Search text
     * that arrived before initialization is applied here. The buy-max-price updates and the
     * announcements are observed only on fast-supply pages.
     */
    override fun onPostInitialize() {
        super.onPostInitialize()
        launchOnWorkers {
            gridsHelper.viewPool()
        }
        // Each fold-mode change is saved as the card mode preference and recomputes the grid span.
        viewModel.monitorCardMode {
            InventoryPrefs.assetCardMode = viewModel.foldStateFlow.value
            updateGridSpan()
        }
        retrievedAssetIds.addAll(gatherRetrievedAssetIds())
        TradesManager.register(tradeReceiver)
        GoodsStateRegistry.register(goodsStateReceiver, GoodsStateRegistry.Source.INVENTORY, GoodsStateRegistry.Source.INVENTORY_FILTER_CAN_AUCTION)
        GameManager.registerReceiver(gameChangeReceiver)
        RemarkManager.register(remarkReceiver)
        if (initSearchText.isNotEmpty()) {
            this@InventoryFragment.viewSearchBar.setSearchText(initSearchText)
        }
        InspectionThumbnailManager.updateOnSwitchChanges(this@InventoryFragment)
        if (viewModel.isBrasaVia) {
            asyncBuyMaxPriceManager.observeBuyMaxPriceUpdate(adapter, coroutineScope)
            observableAnnouncement()
        }
        // Each change to the selection bar setting rebinds the bar for as long as coroutineScope
        // runs.
        UserPrefs.selectionBarSetting().changes().onEach {
            initSelectionBar()
        }.launchIn(coroutineScope)
    }

    /**
     * Builds a new set on each call from the asset IDs of retrieval trades still waiting for the
     * seller. tradeReceiver compares this set with the stored snapshot.
     */
    private fun gatherRetrievedAssetIds(): MutableSet<String> {
        return mutableSetOf<String>().apply {
            TradesManager.trades().forEach { trade ->
                if (trade.type == Trade.TradeType.RETRIEVAL.value && trade.state == Trade.STATE_WAITING_FOR_SELLER_TO_HANDLE) {
                    trade.assets.forEach { item -> add(item.assetId) }
                }
            }
        }
    }

    /**
     * The guide tooltip is shown only while the guide flag is set and not suppressed, and its
     * block clears the flag. It is posted to the icon so that it is shown after the current pass.
     */
    override fun onShown() {
        super.onShown()
        selectionUIHelper.refresh()
        val showGuide = GuidePrefs.shouldShowSecondaryIconGuide() && !GuidePrefs.isSecondaryIconGuideSuppressed()
        if (showGuide) {
            viewSearchBar.getSecondaryIcon().post {
                viewSearchBar.getSecondaryIcon().showTooltip(
                    getString(R.string.inventory_secondary_icon_guide), Gravity.TOP or Gravity.END,
                    Gravity.BOTTOM or Gravity.END, -resources.dpToPx(18), resources.dpToPx(14),
                    block = { GuidePrefs.setShouldShowSecondaryIconGuide(false) }, textAlignment = Gravity.END
                )
            }
        }

        // The flag stops a second prompt from opening on a later onShown while the first prompt is
        // still up.
        if (viewModel.isBrasaVia && !showingFirstEntryBrasaViaPrompt && FastSupplyPrefs.firstEntryBrasaVia) {
            showFirstEntryBrasaViaPrompt()
        }
    }

    /**
     * True from the moment the prompt opens until it is confirmed or the view is destroyed.
     */
    private var showingFirstEntryBrasaViaPrompt = false

    /**
     * Prefers the current announcement's content and falls back to the built-in message. The
     * dialog cannot be cancelled, so only the confirm button closes it, which clears both the
     * preference and the flag.
     */
    private fun showFirstEntryBrasaViaPrompt() {
        showingFirstEntryBrasaViaPrompt = true
        val message = AnnouncementManager.currentScenes()?.announcement?.content ?: getString(R.string.fast_supply_first_entry_message)
        AlertBuilder.of(activity).setTitle(R.string.fast_supply_first_entry_title).setMessage(message).setCancelable(false).setPositiveButton(R.string.fast_supply_first_entry_confirm) { _, _ ->
            FastSupplyPrefs.firstEntryBrasaVia = false
            showingFirstEntryBrasaViaPrompt = false
        }.show()
    }

    /**
     * Reads the router arguments stored under "_arg". When they are missing or of another type,
     * the view model is initialised with a null page type and null filters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewList.setHasFixedSize(true)
        viewRefreshView.configure()
        headerUIHelper.attachTo(binding!!.listTopContainer)
        val args = (arguments?.getSerializable("_arg") as? InventoryRouter.Args)
        viewModel.init(args?.pageType, InventoryParams.parse(args?.params)?.filters)
    }

    private val gameChangeReceiver by viewLazy {
        object : GameManager.GameSwitchReceiver() {

            /**
             * A new game has its own filter categories and selection rules, so both bars are
             * rebuilt.
             */
            override fun onGameSwitched() {
                this@InventoryFragment.initSearchBar()
                this@InventoryFragment.initSelectionBar()
            }

        }
    }

    private val remarkReceiver by viewLazy {
        object : RemarkManager.Receiver() {

            /**
             * Refreshes only the first item whose assetId matches, by its data index. An unknown
             * ID changes nothing. Every item is cast to Inventory.
             */
            override fun onRemarkChanged(assetId: String) {
                adapter.dataItems().indexOfFirst { (it as Inventory).assetId == assetId }.takeIf { it != -1 }?.let { adapter.notifyDataItemChanged(it) }
            }

        }
    }

    /**
     * Asset IDs of the retrieval trades that were waiting for the seller at the last check.
     */
    private val retrievedAssetIds = mutableSetOf<String>()

    private val tradeReceiver by viewLazy {
        object : TradesManager.StatusReceiver() {

            /**
             * A failed trade load and a successful one run the same check.
             */
            override fun onFailed(message: String) {
                refreshIfNeeded()
            }

            override fun onLoaded() {
                refreshIfNeeded()
            }

            private fun refreshIfNeeded() {
                // Skipped once the fragment is finishing, so no reload starts on a closing page.
                if (!finishing) {
                    val sendingAssetIds = adapter.dataItems().filterIsInstance<Inventory>().mapNotNull { item ->
                        if (item.state == "3") item.assetId else null
                    }.toSet()
                    val finishedAssetIds = mutableListOf<String>().apply {
                        TradesManager.trades().forEach { trade ->
                            if (!trade.isActive) {
                                trade.assets.forEach { item ->
                                    add(item.assetId)
                                }
                            }
                        }
                    }.toSet()
                    // Reload at once if any item whose state is "3" is among the assets of a
                    // finished trade. The retrieval snapshot below is then left untouched until
                    // the next call.
                    if (sendingAssetIds.intersect(finishedAssetIds).isNotEmpty()) {
                        reload()
                        return
                    }

                    // Reloads only when retrieval IDs appear that are not in the stored snapshot,
                    // and then replaces the snapshot. For example, with a snapshot of {a} and a
                    // current set of {a, b}, the difference {b} triggers a reload. A current set
                    // of {} triggers none and only empties the snapshot.
                    val currentRetrievedAssetId = gatherRetrievedAssetIds()
                    if (currentRetrievedAssetId.minus(retrievedAssetIds).isNotEmpty()) {
                        reload()
                    }
                    retrievedAssetIds.apply { clear(); addAll(currentRetrievedAssetId) }
                }
            }

        }
    }

    private val goodsStateReceiver by viewLazy {
        object : GoodsStateRegistry.Receiver() {

            /**
             * One call can carry both sources, and then both handlers run.
             */
            override fun onChanged(sources: Set<GoodsStateRegistry.Source>) {
                if (GoodsStateRegistry.Source.INVENTORY in sources) onStateChanged()
                if (GoodsStateRegistry.Source.INVENTORY_FILTER_CAN_AUCTION in sources) onAuctionStateChanged()
            }

            fun onStateChanged() {
                reload()
            }

            /**
             * Deferred through runOnShown. It sets the "state" filter to "can_auction" and passes
             * a null search text.
             */
            fun onAuctionStateChanged() {
                runOnShown {
                    viewSearchBar.updateSearch(null, mapOf("state" to "can_auction"))
                }
            }

        }
    }

    /**
     * Handles only fold-detail results. A cancelled result, missing data or data that cannot be
     * parsed leaves the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTIVITY_FOLD_DETAIL) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = InventoryFoldDetailActivity.parseResultArgs(data) ?: return
                val inventory = adapter.dataItems().filterIsInstance<Inventory>().firstOrNull { it.foldInfo.foldUniqueId == result.foldUniqueId }
                if (inventory != null) {
                    // The detail page's selection replaces the fold's; totalCount follows these lists.
                    inventory.foldInfo.selectedInDetailPage = result.selected
                    inventory.foldInfo.inventoryToExclude = result.foldExcludeAssetIds
                    inventory.foldInfo.foldExcludeCoolDownAssetIds = result.foldExcludeCoolDownAssetIds
                    inventory.foldInfo.cooldownSelectedAssetIds = result.cooldownSelectedAssetIds
                    inventory.foldInfo.inventoryToFlatten = result.foldIncludeListingPreviewRequestAssetInfos
                }
                // A null inventory matches nothing (-1), so a fold key that is no longer listed skips the update.
                // The adapter position is index + 1, which accounts for the header row ahead of
                // the data items.
                adapter.dataItems().indexOfFirst { it === inventory }.takeIf { it != -1 }?.let { index ->
                    adapter.notifyItemChanged(index + 1)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back is consumed only while the selection bar is visible, and it then clears the selection.
     * The initialized and binding checks come first, so the view is read only when it exists.
     */
    override fun onBackPressed(): Boolean {
        if (initialized && binding != null && viewSelectionBar.isVisible) {
            adapter.clearSelection()
            return true
        } else {
            return false
        }
    }

    /**
     * The selection UI counts are refreshed after super has recorded the new totals.
     */
    override fun onSelectionUpdated(selected: Int, total: Int) {
        super.onSelectionUpdated(selected, total)
        selectionUIHelper.refresh()
    }

    /**
     * The header is told before super starts the reload.
     */
    override fun onReload() {
        headerUIHelper.onReload()
        super.onReload()
    }

    /**
     * Search text received before initialization. onPostInitialize writes it into the search bar.
     */
    private var initSearchText = ""

    /**
     * After initialization, the text goes straight to the search bar. Before it, the text is
     * stored for onPostInitialize. A null text becomes an empty string in both cases.
     */
    override fun performSearchTextAndFilters(
        searchText: String?,
        filters: Map<String, String>?,
        searchTab: String?,
        triggerFilterHelper: FilterHelper?
    ) {
        if (this.initialized) {
            viewSearchBar.setSearchText(searchText ?: "")
        } else {
            initSearchText = searchText ?: ""
        }
    }

    /**
     * Index 0 is the off state and index 1 is the on state, which matches autoAcceptOnIndex. The
     * value is null on pages that are not fast-supply, so no tertiary icon is shown and
     * syncSupplyOnlyAutoAcceptIcon returns at once.
     */
    private val brasaViaOnlyAutoAcceptIcons by viewLazy {
        if (viewModel.isBrasaVia) {
            listOf(
                R.drawable.ic_only_auto_accept_off to R.string.inventory_only_auto_accept_off,
                R.drawable.ic_only_auto_accept_on to R.string.inventory_only_auto_accept_on
            ).map { (id, label) ->
                resources.drawable(id) to resString(label) as CharSequence
            }
        } else {
            null
        }
    }

    private fun syncSupplyOnlyAutoAcceptIcon(filters: Map<String, String>) {
        val icons = brasaViaOnlyAutoAcceptIcons ?: return
        // For example, filters that make isOnlyAutoAccept true pick index 1, so the on icon, its
        // label and tab index 1 are set together.
        val index = if (SupplyFilters.isOnlyAutoAccept(filters)) 1 else 0
        viewSearchBar.setIconContent(SearchView.SideIcon.TERTIARY, icons[index].first, icons[index].second, index)
    }

    /**
     * The header sees the raw result before the page is read. The pair returned at the end gives
     * ListFragment the page info and the items.
     */
    override fun parseResponse(result: OkResult<*>): Pair<Any, Any> {
        headerUIHelper.onResponse(result, viewModel)
        val response = (result.data as InventoryResponse).page
        // A fresh first page replaces the data, so any selection made on the old items is cleared.
        // Later pages keep it.
        if (!response.isLoadMore) {
            adapter.clearSelection()
        }
        val foldAvailable = response.foldAvailable
        // Deposit is enabled only when the current game supports auto-accept, the page offers the
        // option, and the page is not fast-supply. The fold availability from the response is
        // passed as allowMelnoTec.
        val hasAutoAcceptOption = UserPrefs.supportsAutoAccept(AppState.currentGame()) && (result.data as InventoryResponse).page.hasAutoAcceptOption
        viewModel.updatePage(response, allowMelnoTec = foldAvailable, depositEnabled = (hasAutoAcceptOption && !viewModel.isBrasaVia))
        initSelectionBar()
        // On page 1 the manager is reset before this page's items are bound below. Later pages
        // only add bindings.
        if (response.pageInfo.pageNum == 1 && viewModel.isBrasaVia) {
            asyncBuyMaxPriceManager.clear()
        }
        // Every item on the page gets its buy-max-price binding with the current only-auto-accept
        // flag, so later price updates can reach it.
        if (viewModel.isBrasaVia) {
            val isSupplyOnly = SupplyFilters.isOnlyAutoAccept(adapter.filters)
            response.items.forEach { item ->
                with(AsyncBuyMaxPriceManager) { item.applyBuyMaxPrice(asyncBuyMaxPriceManager, isSupplyOnly) }
            }
        }
        return response.pageInfo to response.items
    }

    /**
     * While the feature is enabled, the request carries the adapter's current search text and
     * filters, the fold state and the Steam ID. It runs silently and retries server errors, and
     * its result is preloaded into asset views through a sample view. Otherwise the disabled
     * result is returned without any request.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        return if (AppFeatureFlags.isEnabled()) {
            val request: ApiRequest<InventoryResponse> = FilteredInventoryRequest(
                page = startPage, pageSize = pageSize,
                searchText = adapter.searchText,
                filters = adapter.filters, force = force,
                fold = viewModel.isFolded,
                brasaVia = viewModel.isBrasaVia,
                steamId = this.viewSearchBar.steamID
            )
            request.setSilent(true)
            request.setShouldRetryServerErrors(true)
            val assetView = gridsHelper.sampleView()
            preloadAssetViews(assetView, request.execute())
        } else {
            AppFeatureFlags.disabledResult<InventoryResponse>()
        }
    }

    /**
     * The header holder wraps the same header view that headerUIHelper attached.
     */
    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        return InventoryViewHolder(header)
    }

    /**
     * The grids helper is updated after super has reworked the adapter for the new configuration.
     */
    override fun updateGridAdapterOnConfigChanged() {
        super.updateGridAdapterOnConfigChanged()
        gridsHelper.onConfigChanged()
    }

    /** The icon of [mode] on the search bar's mode tab. */
    private fun modeIcon(mode: ShelfFoldMode) = resources.drawable(when (mode) {
        ShelfFoldMode.NORMAL -> R.drawable.ic_display_list
        ShelfFoldMode.FOLD -> R.drawable.ic_fold
        ShelfFoldMode.GRID -> R.drawable.ic_display_grid
    })

    /** On fast-supply pages the announcement of the inventory shows under the search bar. */
    override fun transformShowAnnouncement(announcementScenes: AnnouncementScenes?): Announcement? =
        if (viewModel.isBrasaVia) announcementScenes?.announcement else null
}
