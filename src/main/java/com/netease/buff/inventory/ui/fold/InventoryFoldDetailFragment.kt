package com.netease.buff.inventory.ui.fold

import android.app.Activity
import android.content.Intent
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
import com.netease.buff.inventory.ui.InventoryGridViewHolder
import com.netease.buff.inventory.ui.InventorySelectionSource
import com.netease.buff.inventory.ui.InventorySelectionUIHelper
import com.netease.buff.inventory.ui.InventoryThumbViewHolder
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
import inventorymodel.displayModeOptions
import inventorymodel.displayModes
import inventoryres.InventoryStrings
import inventorysource.InventorySource
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import paging.DataViewHolder
import app.paging.TransferState
import paging.HolderContract
import preload.preloadAssetViews
import requests.InventoryFoldDetailRequest
import results.MessageResult
import rules.canSelectInFold
import settings.AppSettings
import tracking.FragmentTracker
import util.AssetInfoCodec
import util.GridSpans

class InventoryFoldDetailFragment : ListFragment<Inventory, InventoryResponse, DataViewHolder<Inventory>>() {

    companion object {
        fun newInstance(): BuffFragment {
            val a = FragmentArgs.Mode.DEFAULT
            return InventoryFoldDetailFragment().apply {
                if (a != null) {
                    arguments = bundleOf("_arg" to a)
                }
            }
        }
    }

    override val titleTextResId: Int = InventoryStrings.foldDetailTitle
    override val emptyTextResId: Int = InventoryStrings.foldDetailEmpty
    override val endedTextResId: Int = InventoryStrings.foldDetailEnded
    /**
     * This is a var, unlike the other overrides, so it can be changed at runtime.
     */
    override var hasSearchBar = false
    override val showSelectionBar = true
    override val hasToolbar = true
    override val monitorCurrencyChanges = true
    override val monitorInspectionBackgroundChanges = true
    override val style = ListFragment.ListStyle.GRIDS

    private val viewModel: InventoryFoldItemDetailViewModel by activityViewModels()

    private val gridsHelper by viewLazy(this) {
        AssetGridsHelper(activity, "inventory")
    }
    val asyncBuyMaxPriceManager by viewLazy(this) {
        AsyncBuyMaxPriceManager(coroutineScope)
    }
    val selectionUIHelper by viewLazy(this) {
        InventorySelectionUIHelper(
            this, viewSelectionBar, viewList, adapter, layoutManager, { bottomMargin },
            InventorySelectionSource.Fold(viewModel, adapter, viewSearchBar)
        )
    }
    val cardModeHelper by viewLazy(this) {
        SearchSideImageIconHelper(
            items = displayModeOptions().map { string(it.titleResId) to null },
            defaultItemIndex = displayModeOptions().indexOf(viewModel.displayMode.value),
            changeListener = object : SearchSideImageIconHelper.Listener {
                override fun onIconClick() {
                    searchViewListener.onSideIconClicked(SearchView.SideIcon.SECONDARY)
                }
                override fun onItemSelected(index: Int) {
                    searchViewListener.onTabClick(SearchView.SideIcon.SECONDARY, index)
                }
            },
            iconView = viewToolbarIcon1
        )
    }
    val goodsStateReceiver by viewLazy(this@InventoryFoldDetailFragment) {
        object : GoodsStateNotifier.Receiver() {
            override fun onChanged() {
                activity.finish()
            }
        }
    }
    private val remarkReceiver by viewLazy(this) {
        object : RemarkManager.Receiver() {
            override fun onRemarkUpdated(assetId: String) {
                adapter.refreshItem(assetId)
            }
        }
    }
    private val detailRouterCallback = object : GoodsDetailRouter.TransferContract {
        override val page: GoodsDetailRouter.GoodsPage get() {
            // This when covers both source types, so each maps to its own fold-detail source.
            return when (viewModel.source) {
                InventorySource.Type.STEAM_INVENTORY -> GoodsDetailRouter.GoodsPage.INVENTORY_FOLD_DETAIL
                InventorySource.Type.FAST_SUPPLY -> GoodsDetailRouter.GoodsPage.FAST_SUPPLY_FOLD_DETAIL
            }
        }

        override val transferState: TransferState<GoodsDetailItem> get() {
            // Copies the filters, so adding the fold id, search text and steam id does not change
            // viewModel.extraParams. The detail pager then pages the same list as this screen.
            // selectedItemId (the fold unique id) must be set, or this throws.
            val params = viewModel.extraParams.toMutableMap().apply {
                put("fold_unique_id", viewModel.selectedItemId!!)
                put("search_text", viewModel.pageKey)
                viewModel.steamId?.let { put("steam_id", it) }
            }
            return GoodsDetailRouter.createTransferState(
                adapter, page, params,
                steamId = viewModel.steamId,
            )
        }
    }
    val searchViewListener by lazy {
        object : SearchContract(this) {
            override fun onSearch(text: String, filters: Map<String, String>) {
                reload()
            }

            override fun onSecondaryItemSelected(index: Int) {
                viewModel.displayMode.value = displayModes()[index]
            }
        }
    }

    fun setupToolbar() {
        viewToolbar.titleView.text = viewModel.itemName
        viewToolbarIcon1.show()
        viewToolbarIcon1.setColorFilter(0)
        // 创建显示模式切换图标
        cardModeHelper
        viewToolbar.titleView.setPadding(0, 0, resources.dp(60), 0)
    }

    override fun calculateGridSpan(): Int {
        return GridSpans.calculate(activity, (viewModel.displayMode.value).isThumbnail)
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request 0 closes the screen only on RESULT_OK with a non-null result intent. Request
            // 1 needs RESULT_OK alone.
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
        // The receivers are registered in onPostInitialize and tied to the view. They are
        // unregistered here, before super, so no callback reaches a destroyed view.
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
        // A display-mode change switches between grid and thumbnail view types, so the span count
        // is recalculated.
        viewModel.setOnDisplayModeChangedListener {
            updateGridSpan()
        }
        viewToolbar.setOnDrawerClickListener {
            (activity as InventoryFoldDetailActivity).prepareResult()
            activity.finish()
        }

        // Max prices load asynchronously only when the view model asks for them.
        if (viewModel.loadBuyMaxPrice) {
            asyncBuyMaxPriceManager.observeBuyMaxPriceUpdate(adapter, coroutineScope)
        }
        // The selection bar is rebuilt after every settings change, while coroutineScope is
        // active.
        AppSettings.get().settingChanges().onEach {
            initSelectionBar()
        }.launchIn(coroutineScope)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        // selectedItemId (the fold unique id) must be non-null before any page is requested.
        val request: ApiRequest<InventoryResponse> = InventoryFoldDetailRequest(
            startPage,
            pageSize,
            viewModel.pageKey,
            viewModel.extraParams,
            viewModel.selectedItemId!!,
            viewModel.loadBuyMaxPrice,
            viewModel.steamId
        )
        // A sample asset view is passed with the response so the views for its items can be
        // preloaded.
        val view = gridsHelper.sampleView()
        return preloadAssetViews(view, request.execute())
    }

    override fun parseResponse(result: MessageResult<InventoryResponse>): Pair<PageInfo, List<Inventory>> {
        val response = result.data.page
        when (viewModel.source) {
            InventorySource.Type.STEAM_INVENTORY -> {
                result.data.page
            }
            InventorySource.Type.FAST_SUPPLY -> {
                // The first page of a load clears the max-price cache before cached prices are
                // applied to the new items.
                if (response.pageInfo.pageNum == 1) {
                    asyncBuyMaxPriceManager.clear()

                }
                for (inventory in result.data.page.items) {
                    with(AsyncBuyMaxPriceManager) { inventory.applyBuyMaxPrice(asyncBuyMaxPriceManager, viewModel.selectAllEnabled) }
                }
            }
        }
        // The last page needs both flags false; the selection helper is told only once nothing
        // more can load.
        val isLastPage = !response.hasNextPage && !response.hasMoreItems
        if (isLastPage) selectionUIHelper.onAllPagesLoaded()
        viewModel.onPageLoaded(response)
        initSelectionBar()
        // viewModel.preselectedAssets 不为空时，选中其中对应的资产
        for (item in response.items) {
            if (!isItemSelectable(item)) {
                // 资产不可选时，从预选中移除
                viewModel.preselectedAssets?.let {
                    if (!it.isNullOrEmpty()) {
                        val select = viewModel.preselectedAssets?.firstOrNull {
                            it.assetId == item.assetId
                        }
                        select?.let {
                            viewModel.preselectedAssets?.remove(it)
                        }
                    }
                }
            } else {
                if (!viewModel.preselectedAssets.isNullOrEmpty()) {
                    // Only entries of preselectedAssets are applied here; return@continuing ends
                    // the current lambda call only, so the remaining entries are still compared,
                    // and the continue below skips the id list and auto-select rules.
                    viewModel.preselectedAssets!!.forEach continuing@{ select ->
                        // 选中
                        if (select.assetId == item.assetId) {
                            item.foldInfo.selected = true
                            return@continuing
                        }
                    }
                    continue
                }
                val preselectedIds = viewModel.preselectedAssetIds
                // With no preselection of either kind, auto-select picks every selectable item
                // except those in TradeState.COOLDOWN_WITHIN_48H. Without auto-select the item's
                // state is left unchanged.
                if (preselectedIds.isNullOrEmpty()) {
                    if (viewModel.autoSelectEnabled) {
                        val info = item.foldInfo
                        info.selected = item.state != TradeState.COOLDOWN_WITHIN_48H
                    }
                    continue
                }
                // With a preselected id list, ids in the list keep their current state and act as
                // exclusions. Other items are selected, except 48h-cooldown items, which are
                // selected only if the fold lists them in cooldownAssetIds.
                if (viewModel.autoSelectEnabled) {
                    if (!preselectedIds.contains(item.assetId)) {
                        val cooldownInfos = viewModel.foldInventory?.foldInfo?.cooldownAssetIds
                            ?: emptyList()
                        if (item.state == TradeState.COOLDOWN_WITHIN_48H) {
                            if (item.assetId in cooldownInfos) {//箱子中存在冷却饰品
                                item.foldInfo.selected = true
                            } else {
                                item.foldInfo.selected = false
                            }
                        } else {
                            item.foldInfo.selected = true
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

    fun buildResultArgs(): InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailResultArgs {
        val selectAsset = (adapter.items.count {
            it.foldInfo.selected
        })
        val selectArray = ArrayList(adapter.items.filter { canSelectInFold(it) }.map { inventory -> inventory.assetId })
        val selectRequestAssetIds = ArrayList(
            adapter.items.filter { canSelectInFold(it) }.filter { it.foldInfo.selected }.map { inventory -> inventory.assetId }
        )
        val isSelectAll = viewModel.selectAllState(adapter.items.filter { canSelectInFold(it) }) == 1
        var selectedAssets: ArrayList<ListingPreviewRequestAssetInfo>? = null
        var excludedAssetIds: ArrayList<String>? = null
        var excluded = false
        if (viewModel.autoSelectEnabled && !isSelectAll) {
            if (viewModel.preselectedAssets == null) {
                if (viewModel.preselectedAssetIds != null) {
                    // Counts preselected ids that are not among the selectable loaded items.
                    // Example: 3 ids, 1 of them not loaded, gives 1. The id list is reported only
                    // when this count differs from viewModel.excludedCount.
                    var totalMatched = 0
                    viewModel.preselectedAssetIds?.forEach { id ->
                        if (!selectArray.contains(id)) totalMatched += 1
                    }
                    if (totalMatched != viewModel.excludedCount) {
                        excludedAssetIds = ArrayList(viewModel.preselectedAssetIds!!)
                        excluded = true
                    }
                } else {
                    // With auto-select and no preselection at all, excluded is true and both asset
                    // lists stay null.
                    excluded = true
                }
            } else {
                // A non-empty preselectedAssets list is passed through unchanged as the selection.
                val requests = ArrayList(viewModel.preselectedAssets!!)
                if (requests.isNotEmpty()) {
                    selectedAssets = requests
                    excluded = true
                }
            }
        } else if (selectAsset > 0) {//正常的手动选择
            val fastRequests = mutableListOf<ListingPreviewRequestAssetInfo>()
            adapter.items.forEach { item ->
                if (item.foldInfo.selected) {
                    val request =
                        ListingPreviewRequestAssetInfo.fromInventory(item)
                    fastRequests.add(request)
                }
            }
            if (fastRequests.isNotEmpty()) {
                selectedAssets = ArrayList(fastRequests)
                excluded = true
            }
        }
        // The subset of the reported excluded ids that are selectable items on the loaded pages.
        // It is null whenever excludedAssetIds is null.
        val remainingExcludedIds = excludedAssetIds?.filter { selectArray.contains(it) }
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

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): DataViewHolder<Inventory> {
        return when (viewType) {
            0 -> {
                // Grid views come from the shared pool and must be AssetView instances. Thumbnail
                // views are always created new.
                val view = gridsHelper.viewPool().acquire() as AssetView
                InventoryGridViewHolder(
                    view = view,
                    holderContract = holderContract,
                    routerCallback = detailRouterCallback,
                    gridsHelper = gridsHelper,
                    fragment = this,
                    supportRemarkAndTags = true,
                    getSelectedItems = { adapter.items.filter { it.foldInfo.selected } },
                    getIsSelectAll = { viewModel.selectAllState(adapter.items.filter { inventory -> canSelectInFold(inventory) }) },
                    getSelectBalance = { viewModel.selectedInventories },
                    goodsType = viewModel.source,
                    loadItemMaxPrcie = { position, item ->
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
                    holderContract = holderContract,
                    routerCallback = detailRouterCallback,
                    supportRemarkAndTags = true,
                    goodsType = viewModel.source,
                    loadItemMaxPrcie = { _, item ->
                        asyncBuyMaxPriceManager.enqueueBuyMaxPriceRequest(
                            item.assetId,
                            viewModel.selectAllEnabled,
                            viewModel.pageSource
                        )
                    },
                    getSelectedItems = { adapter.items.filter { it.foldInfo.selected } },
                    getSelectBalance = { viewModel.selectedInventories },
                    getIsSelectAll = { viewModel.selectAllState(adapter.items.filter { inventory -> canSelectInFold(inventory) }) }
                )
            }
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun getAdapterItemViewType(item: Inventory, position: Int): Int {
        // The view types here (0 for grid, 1 for thumbnail) must match the branches of
        // createDataViewHolder.
        return when (viewModel.displayMode.value.isThumbnail) {
            true -> 1 // Thumb
            false -> 0 // Grids
        }
    }

    override fun isItemSelectable(item: Inventory): Boolean {
        return item.isSelectable(viewModel.source)
    }
}
