/*
 * Shows the items inside one folded inventory group as a paged grid or thumbnail list, lets the
 * user select among them, and builds the selection handed back to the host activity.
 * performRequest sends a fold-detail request keyed by viewModel.selectedItemId and preloads asset
 * views. parseResponse then applies buy-max prices for fast supply, updates page state and sets
 * each item's selection flag from the view model's included assets or excluded ids. The
 * activity-scoped view model holds the mode, search key, filters and selection state shared with
 * the activity, and buildResultArgs reads the loaded items' flags from it. onPostInitialize
 * registers goods-state and remark receivers, which onDestroyView unregisters.
 */
package com.netease.buff.inventory.ui.fold

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.FragmentArgs
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import app.paging.PageInfo
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import inventory.brasavia.AsyncBuyMaxPriceManager
import com.netease.buff.inventory.ui.InventoryItemViewHolder2 as InventoryGridViewHolder
import com.netease.buff.inventory.ui.InventorySelectionHost
import com.netease.buff.inventory.ui.InventorySelectionUIHelper
import com.netease.buff.inventory.ui.InventoryItemViewHolder as InventoryThumbViewHolder
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.network.response.InventoryResponse
import remark.RemarkManager
import com.netease.buff.market.search.searchView.SearchContract
import app.search.SearchSideImageIconHelper
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.market.view.goodsList.AssetView
import delegates.viewLazy
import extensions.dp
import extensions.show
import extensions.string
import goodsstate.GoodsStateManager as GoodsStateNotifier
import inventorymodel.TradeState
import options.displayModes
import foldmode.autoShelfFoldModes
import inventoryres.InventoryStrings
import app.listing.router.InventoryRouter.PageType
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.endpoints.OkResult
import app.paging.TransferState
import preload.preloadAssetViews
import app.market.request.FoldedInventoryRequest as InventoryFoldDetailRequest
import rules.canSelectInFold
import settings.AppSettings
import tracking.FragmentTracker
import util.AssetInfoCodec
import util.GridSpans

/**
 * A grid-style list whose view type comes from monitorMode, so one screen switches between the two
 * holder kinds built in createDataViewHolder.
 */
class InventoryFoldDetailFragment : ListFragment() {

    companion object {
        /**
         * The mode is always FragmentArgs.Mode.DEFAULT and is stored under "_arg"; the fold,
         * search and selection data come from the activity-scoped view model, not from arguments.
         */
        fun newInstance(): BuffFragment {
            val mode = FragmentArgs.Mode.DEFAULT
            return InventoryFoldDetailFragment().apply {
                if (mode != null) {
                    arguments = bundleOf("_arg" to mode)
                }
            }
        }
    }

    override val titleTextResId: Int = InventoryStrings.foldDetailTitle
    override val emptyTextResId: Int = InventoryStrings.foldDetailEmpty
    override val endedTextResId: Int = InventoryStrings.foldDetailEnded
    override var hasSearchBar = false
    override val showSelectionBar = true
    override val hasToolbar = true
    override val monitorCurrencyChanges = true
    override val monitorInspectionBackgroundChanges = true
    override val style = ListFragment.ListStyle.GRIDS

    /**
     * Scoped to the activity, so InventoryFoldDetailActivity and this fragment read and write the
     * same selection and paging state.
     */
    private val viewModel: InventoryFoldItemDetailViewModel by activityViewModels()

    /**
     * Built on first use within the current view's lifetime; performRequest takes its sample view
     * and createDataViewHolder acquires grid views from its pool.
     */
    private val gridsHelper by viewLazy(this) {
        AssetGridsHelper(activity, "inventory")
    }
    /**
     * Collects buy-max price lookups queued by the view holders; parseResponse clears it on page 1
     * of a fast-supply load, and its updates are observed only when isBrasaVia is set.
     */
    val asyncBuyMaxPriceManager by viewLazy(this) {
        AsyncBuyMaxPriceManager(coroutineScope)
    }
    /**
     * Connects the selection bar, list, adapter and layout manager to the fold host, and receives
     * the tap, load and all-pages-loaded events forwarded by this fragment.
     */
    val selectionUIHelper by viewLazy(this) {
        InventorySelectionUIHelper(
            this, viewSelectionBar, viewList, adapter, layoutManager, { bottomMargin },
            InventorySelectionHost.FoldInventoryHost(viewModel, adapter, viewSearchBar)
        )
    }
    /**
     * The initial index is the position of the current monitorMode in autoShelfFoldModes(), and a
     * chosen index maps back through the same list in onSecondaryItemSelected, so both lists are
     * read by one index; a mode not in the list gives -1.
     */
    val cardModeHelper by viewLazy(this) {
        SearchSideImageIconHelper(
            icons = displayModes().map { it.icon(requireContext()) to string(it.labelResId()) },
            initChoiceIndex = autoShelfFoldModes().indexOf(viewModel.monitorMode.value),
            contract = object : SearchSideImageIconHelper.IconContract {
                override fun onClear() {
                    // Clearing the mode choice is forwarded as a click on the secondary side icon.
                    searchViewListener.onSideIconClicked(SearchView.SideIcon.SECONDARY)
                }
                override fun onSearch(index: Int) {
                    // A chosen mode index is forwarded as a tab click, which ends in
                    // onSecondaryItemSelected.
                    searchViewListener.onTabClick(SearchView.SideIcon.SECONDARY, index)
                }
            },
            iconView = viewToolbarIcon1
        )
    }
    /**
     * Any goods-state change from the inventory sources closes the whole activity instead of
     * refreshing this list.
     */
    val goodsStateReceiver by viewLazy(this@InventoryFoldDetailFragment) {
        object : GoodsStateNotifier.Receiver() {
            override fun onChanged() {
                activity.finish()
            }
        }
    }
    private val remarkReceiver by viewLazy(this) {
        object : RemarkManager.Receiver() {
            /**
             * Only the item with the changed remark is redrawn; the list is not reloaded.
             */
            override fun onRemarkChanged(assetId: String) {
                adapter.notifyUpdated(assetId)
            }
        }
    }
    /**
     * Tells the goods detail pager which page it was opened from and how to continue paging this
     * list.
     */
    private val detailRouterCallback = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage get() {
            // The when covers both page types, so a new PageType value fails to compile here until
            // it is mapped.
            return when (viewModel.inventoryType) {
                PageType.STEAM_INVENTORY -> GoodsDetailRouter.GoodsPage.INVENTORY_FOLD_DETAIL
                PageType.FAST_SUPPLY -> GoodsDetailRouter.GoodsPage.FAST_SUPPLY_FOLD_DETAIL
            }
        }

        override val transferState: TransferState<GoodsDetailItem> get() {
            // Copies the filters, so adding the fold id, search text and steam id does not change
            // viewModel.extraParams. The detail pager then pages the same list as this screen.
            // selectedItemId (the fold unique id) must be set, or this throws.
            val params = viewModel.extraParams.toMutableMap().apply {
                put("fold_unique_id", viewModel.selectedItemId!!)
                put("search_text", viewModel.pageKey)
                viewModel.pageSource?.let { put("steam_id", it) }
            }
            return GoodsDetailRouter.createTransferState(
                adapter, page, params,
                steamId = viewModel.pageSource,
            )
        }
    }
    /**
     * Created once per fragment, not per view, because the mode helper's contract calls into it.
     */
    val searchViewListener by lazy {
        object : SearchContract(this) {
            /**
             * The text and filters passed in are not used; reload runs performRequest again, which
             * reads pageKey and extraParams from the view model.
             */
            override fun onSearch(text: String, filters: Map<String, String>) {
                reload()
            }

            override fun onSecondaryItemSelected(index: Int) {
                // Changing monitorMode fires the callback passed to monitorCardMode in
                // onPostInitialize, which recomputes the grid span.
                viewModel.monitorMode.value = autoShelfFoldModes()[index]
            }
        }
    }

    fun setupToolbar() {
        viewToolbar.titleView.text = viewModel.itemName
        // The icon is shown before the bare cardModeHelper reference below, which only forces the
        // lazy helper to be created and attached to this icon.
        viewToolbarIcon1.show()
        viewToolbarIcon1.setColorFilter(0)
        // 创建显示模式切换图标
        cardModeHelper
        // The centred name keeps clear of the back arrow and the mode icon, ending in "…" where it is longer.
        viewToolbar.setTitleEndPadding(resources.dp(60))
        viewToolbar.titleView.ellipsize = TextUtils.TruncateAt.END
    }

    override fun calculateGridSpan(): Int {
        // The span depends on the current mode's isGrid flag, so it is read again whenever
        // updateGridSpan runs.
        return GridSpans.calculate(activity, (viewModel.monitorMode.value).isGrid)
    }

    override fun initSelectionBar() {
        selectionUIHelper.setupSelectionBar()
    }

    override fun onListItemTapped(dataPosition: Int) {
        selectionUIHelper.onItemTapped(dataPosition)
    }

    override fun onLoaded() {
        super.onLoaded()
        selectionUIHelper.onListLoaded()
    }

    /**
     * Request 0 closes the activity only on RESULT_OK with a non-null intent, request 1 on
     * RESULT_OK alone; other codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                   activity.finish()
                }
            }
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                   activity.finish()
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onDestroyView() {
        // Unregisters the receivers registered in onPostInitialize before the view-scoped lazies
        // they belong to are dropped.
        GoodsStateNotifier.unregister(goodsStateReceiver)
        RemarkManager.unregister(remarkReceiver)
        super.onDestroyView()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // 在后台预先准备视图池
        launchOnWorkers {
            gridsHelper.viewPool()
        }
        GoodsStateNotifier.register(goodsStateReceiver, GoodsStateNotifier.Source.INVENTORY, GoodsStateNotifier.Source.INVENTORY_FILTER_CAN_AUCTION)
        RemarkManager.register(remarkReceiver)
        FragmentTracker.track(this)
        setupToolbar()
        // Each mode change recomputes the span, since the thumbnail and grid layouts use different
        // column counts.
        viewModel.monitorCardMode {
            updateGridSpan()
        }
        viewToolbar.setOnDrawerClickListener {
            (activity as InventoryFoldDetailActivity).finishWithResult()
            activity.finish()
        }

        if (viewModel.isBrasaVia) {
            asyncBuyMaxPriceManager.observeBuyMaxPriceUpdate(adapter, coroutineScope)
        }
        // Every settings change rebuilds the selection bar; the collection ends with
        // coroutineScope.
        AppSettings.get().settingChanges().onEach {
            initSelectionBar()
        }.launchIn(coroutineScope)
    }

    /**
     * Requests one page of the fold with the current search key, filters, fold id, BrasaVia flag
     * and page source.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        // selectedItemId (the fold unique id) must be non-null before any page is requested.
        val request: ApiRequest<InventoryResponse> = InventoryFoldDetailRequest(
            startPage,
            pageSize,
            viewModel.pageKey,
            viewModel.extraParams,
            viewModel.selectedItemId!!,
            viewModel.isBrasaVia,
            viewModel.pageSource
        )
        val view = gridsHelper.sampleView()
        // The sample view is handed to preloadAssetViews together with the request result.
        return preloadAssetViews(view, request.execute())
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val data = result.data as InventoryResponse
        val response = data.page
        // Steam inventory pages need no extra step; only fast-supply items get buy-max prices.
        when (viewModel.inventoryType) {
            PageType.STEAM_INVENTORY -> {
                data.page
            }
            PageType.FAST_SUPPLY -> {
                // A first page means a fresh load, so prices from an earlier load are dropped
                // before new ones are applied.
                if (response.pageInfo.pageNum == 1) {
                    asyncBuyMaxPriceManager.clear()

                }
                for (inventory in data.page.items) {
                    // Applies the manager's buy-max price to each item, passing whether select-all
                    // is enabled.
                    with(AsyncBuyMaxPriceManager) { inventory.applyBuyMaxPrice(asyncBuyMaxPriceManager, viewModel.selectAllEnabled) }
                }
            }
        }
        val isLastPage = !response.hasMore
        // With hasMore false this page is the last, and the selection helper is told that every
        // item is now loaded.
        if (isLastPage) selectionUIHelper.onAllPagesLoaded()
        viewModel.updatePageState(response)
        initSelectionBar()
        // viewModel.preselectedAssets 不为空时，选中其中对应的资产
        for (item in response.items) {
            if (!isItemSelectable(item)) {
                // 资产不可选时，从预选中移除
                viewModel.includedAssetInfos?.let {
                    if (!it.isNullOrEmpty()) {
                        val select = viewModel.includedAssetInfos?.firstOrNull {
                            it.assetId == item.assetId
                        }
                        select?.let {
                            viewModel.includedAssetInfos?.remove(it)
                        }
                    }
                }
            } else {
                if (!viewModel.includedAssetInfos.isNullOrEmpty()) {
                    // return@continuing only leaves the lambda for the current entry, so every
                    // entry is still compared with the item.
                    viewModel.includedAssetInfos!!.forEach continuing@{ select ->
                        // 选中
                        if (select.assetId == item.assetId) {
                            item.foldInfo.selectedInDetailPage = true
                            return@continuing
                        }
                    }
                    // Skips the excluded-id rules below, since an included list takes priority
                    // over them.
                    continue
                }
                val preselectedIds = viewModel.excludedAssetIds
                if (preselectedIds.isNullOrEmpty()) {
                    if (viewModel.useAssetInfoSelection) {
                        val info = item.foldInfo
                        // With no excluded ids every selectable item is selected except those in
                        // COOLDOWN_WITHIN_48H; for example, a page with one cooling and two ready
                        // items marks two.
                        info.selectedInDetailPage = item.progress != TradeState.COOLDOWN_WITHIN_48H
                    }
                    continue
                }
                if (viewModel.useAssetInfoSelection) {
                    // Items whose ids are in excludedAssetIds are left with whatever flag they
                    // already have.
                    if (!preselectedIds.contains(item.assetId)) {
                        // A cooling item is selected only if the parent page's selected fold
                        // already lists it as a chosen cooldown asset.
                        val cooldownInfos = viewModel.findSelectedInventory()?.foldInfo?.cooldownSelectedAssetIds
                            ?: emptyList()
                        if (item.progress == TradeState.COOLDOWN_WITHIN_48H) {
                            if (item.assetId in cooldownInfos) {//箱子中存在冷却饰品
                                item.foldInfo.selectedInDetailPage = true
                            } else {
                                item.foldInfo.selectedInDetailPage = false
                            }
                        } else {
                            item.foldInfo.selectedInDetailPage = true
                        }

                    }
                }
            }
        }
        return response.pageInfo to response.items
    }

    override fun updateGridAdapterOnConfigChanged() {
        super.updateGridAdapterOnConfigChanged()
        gridsHelper.onConfigChanged()
    }

    /** The loaded items of the list. */
    private val inventories: List<Inventory>
        get() = adapter.items.filterIsInstance<Inventory>()

    /**
     * For example, with useAssetInfoSelection false and two loaded items flagged, the result
     * carries those two as asset infos and excluded set to true.
     */
    fun buildResultArgs(): InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailResultArgs {
        val selectAsset = (inventories.count {
            it.foldInfo.selectedInDetailPage
        })
        // All selectable loaded ids, flagged or not; used to tell loaded excluded ids from
        // not-loaded ones.
        val selectArray = ArrayList(inventories.filter { canSelectInFold(it) }.map { inventory -> inventory.assetId })
        val selectRequestAssetIds = ArrayList(
            inventories.filter { canSelectInFold(it) }.filter { it.foldInfo.selectedInDetailPage }.map { inventory -> inventory.assetId }
        )
        // Select-all counts only when selectAllState over the selectable loaded items returns 1.
        val isSelectAll = viewModel.selectAllState(inventories.filter { canSelectInFold(it) }) == 1
        var selectedAssets: ArrayList<ListingPreviewRequestAssetInfo>? = null
        var excludedAssetIds: ArrayList<String>? = null
        var excluded = false
        // In asset-info mode without select-all the result reuses the view model's own selection
        // lists instead of reading the flags of the loaded items.
        if (viewModel.useAssetInfoSelection && !isSelectAll) {
            if (viewModel.includedAssetInfos == null) {
                if (viewModel.excludedAssetIds != null) {
                    // Counts preselected ids that are not among the selectable loaded items.
                    // Example: 3 ids, 1 of them not loaded, gives 1. The id list is reported only
                    // when this count differs from viewModel.assetCount.
                    var totalMatched = 0
                    viewModel.excludedAssetIds?.forEach { id ->
                        if (!selectArray.contains(id)) totalMatched += 1
                    }
                    if (totalMatched != viewModel.assetCount) {
                        excludedAssetIds = ArrayList(viewModel.excludedAssetIds!!)
                        excluded = true
                    }
                } else {
                    // With neither an included list nor excluded ids, excluded is set and both
                    // lists stay null.
                    excluded = true
                }
            } else {
                val requests = ArrayList(viewModel.includedAssetInfos!!)
                // An empty included list leaves selectedAssets null and excluded false.
                if (requests.isNotEmpty()) {
                    selectedAssets = requests
                    excluded = true
                }
            }
        } else if (selectAsset > 0) {//正常的手动选择
            val fastRequests = mutableListOf<ListingPreviewRequestAssetInfo>()
            inventories.forEach { item ->
                if (item.foldInfo.selectedInDetailPage) {
                    val request =
                        with(ListingPreviewRequestAssetInfo) { item.fromInventory() }
                    fastRequests.add(request)
                }
            }
            if (fastRequests.isNotEmpty()) {
                selectedAssets = ArrayList(fastRequests)
                excluded = true
            }
        }
        // Keeps the reported excluded ids that are among the selectable loaded items; null when no
        // excluded list is reported.
        val remainingExcludedIds = excludedAssetIds?.filter { selectArray.contains(it) }
        // Each selected asset info is encoded to JSON for the result args.
        val selectedAssetJsons = selectedAssets?.map { AssetInfoCodec.toJson(it) }
        return InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailResultArgs(
            viewModel.selectedItemId!!,
            excluded,
            excludedAssetIds,
            remainingExcludedIds,
            selectRequestAssetIds,
            selectedAssetJsons
        )
    }

    /**
     * View type 0 reuses a pooled AssetView, which must be an AssetView; view type 1 builds a new
     * AssetThumbView each time.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<Inventory> {
        return when (viewType) {
            0 -> {
                val view = gridsHelper.viewPool().acquire() as AssetView
                // Only the grid holder gets gridsHelper, a launcher and the steam id getter; both
                // holders queue buy-max lookups by asset id and read the same selection sources.
                InventoryGridViewHolder(
                    view = view,
                    contract = holderContract,
                    transferContract = detailRouterCallback,
                    gridsHelper = gridsHelper,
                    launchable = this,
                    forFoldDetailItem = true,
                    getSelectedItems = { inventories.filter { it.foldInfo.selectedInDetailPage } },
                    getParentPageSelectedItemsWithoutCurrentFold = { viewModel.selectedInventoryOutsideFold() },
                    pageType = viewModel.inventoryType,
                    getSteamId = { viewModel.pageSource },
                    onAsyncBuyMaxPrice = { position, item ->
                        asyncBuyMaxPriceManager.enqueueBuyMaxPriceRequest(
                            item.assetId,
                            viewModel.selectAllEnabled,
                            viewModel.pageSource
                        )
                    },
                )
            }
            1 -> {
                val view = AssetThumbView(parent.context)
                InventoryThumbViewHolder(
                    view = view,
                    contract = holderContract,
                    transferContract = detailRouterCallback,
                    forFoldDetailItem = true,
                    pageType = viewModel.inventoryType,
                    onAsyncBuyMaxPrice = { _, item ->
                        asyncBuyMaxPriceManager.enqueueBuyMaxPriceRequest(
                            item.assetId,
                            viewModel.selectAllEnabled,
                            viewModel.pageSource
                        )
                    },
                    getSelectedItems = { inventories.filter { it.foldInfo.selectedInDetailPage } },
                    getParentPageSelectedItemsWithoutCurrentFold = { viewModel.selectedInventoryOutsideFold() }
                )
            }
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun getAdapterItemViewType(item: Any, position: Int): Int {
        // The view types here (0 for grid cards, 1 for the thumbnails of the GRID mode) must match
        // the branches of createDataViewHolder.
        return when (viewModel.monitorMode.value.isGrid) {
            true -> 1 // Thumb
            false -> 0 // Grids
        }
    }

    override fun isItemSelectable(item: Any): Boolean {
        // Delegates to the item's eligibility for the current page type; parseResponse relies on
        // this to drop unselectable items from the preselection.
        return (item as Inventory).isEligibleForExtendedPage(viewModel.inventoryType)
    }
}
