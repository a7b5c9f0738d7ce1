package com.netease.buff.inventory.ui.fold

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.network.response.InventoryResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import order.OrderMode
import mode.ShelfFoldMode
import app.listing.router.InventoryRouter

/**
 * InventoryFoldItemDetailViewModel
 *
 * Manages the state of the fold detail page:
 * - Parsed intent arguments (selectedItemId, itemName, selectedCount, etc.)
 * - Runtime selection state (in-page selected inventory list)
 * - Monitor mode flow
 * - Manual supply type flow
 */
class InventoryFoldItemDetailViewModel : ViewModel() {

    // ==================== Parsed Arguments ====================

    /** The selectedItemId of the parent merged card */
    var selectedItemId: String? = null

    /** Display name of the item */
    var itemName: String? = null

    /** Whether the selection is tracked as included/excluded assets of the fold */
    var useAssetInfoSelection: Boolean = false

    /** Initially selected count, used when no included/excluded assets are known */
    var initialCount: Int = 0

    /** Excluded asset ids (mutable copy of the args) */
    var excludedAssetIds: MutableList<String>? = null

    /** Included asset infos (mutable copy of the args) */
    var includedAssetInfos: MutableList<ListingPreviewRequestAssetInfo>? = null

    /** Total number of selectable assets */
    var assetCount: Int = 0

    /** Steam id passed in the args */
    var pageSource: String? = null

    /** Only-auto-accept flag from the args */
    var selectAllEnabled: Boolean = false

    /** Whether currently in grid-card mode */
    var cardMode: Boolean = false
        /**
         * Written only through setCardMode.
         */
        private set

    // ==================== Runtime State ====================

    /** Whether the current page has more data */
    var hasMorePages: Boolean = false

    // ==================== P2P / Manual State ====================
    var pageP2p: Boolean = false
    var pageManual: Boolean = false

    /** In-page selected inventory list (mutable, accumulated during selection) */
    val selectedInventory: MutableList<Inventory> = mutableListOf()

    /** Extra request parameters (passed from the parent page) */
    val extraParams: MutableMap<String, String> = mutableMapOf()

    /** Search term used by the current list entry */
    var pageKey: String = ""

    /**
     * Current manual supply type, derived from the latest page.
     */
    val manualSupplyType = MutableStateFlow<OrderMode?>(null)

    var inventoryType = InventoryRouter.PageType.STEAM_INVENTORY

    val isBrasaVia: Boolean
        get() = inventoryType == InventoryRouter.PageType.FAST_SUPPLY

    /** Monitor mode; its changes trigger the [monitorCardMode] callback */
    val monitorMode = MutableStateFlow(ShelfFoldMode.NORMAL)

    // ==================== Initialize from Intent Args ====================

    /**
     * Parse [InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs] and initialize ViewModel fields.
     */
    fun applyArgs(args: InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs, originPageSelectedData: kotlin.collections.List<Inventory>) {
        selectedItemId = args.foldUniqueId
        itemName = args.displayName
        useAssetInfoSelection = args.selected
        initialCount = args.selectedCount
        assetCount = args.totalSelectableCount
        // toMutableList makes new lists, so toggling selection never changes the lists held by the
        // args. Null stays null.
        excludedAssetIds = args.excludeItemIds?.toMutableList()
        includedAssetInfos = args.includeItems?.toMutableList()
        inventoryType = args.pageType

        selectAllEnabled = args.onlyAutoAccept

        // Copy the selection of the origin page
        selectedInventory.clear()
        selectedInventory.addAll(originPageSelectedData)
        pageKey = args.searchText
        // Extract extra params from filters (exclude only_auto_accept, as selectAllEnabled is already handled)
        extraParams.clear()
        // The only_auto_accept filter is dropped because selectAllEnabled already carries it, so
        // it must not be sent twice.
        extraParams.putAll(args.filters.filterKeys { it != "only_auto_accept" })
        // These are page runtime values and are reset every time args are applied.
        cardMode = false
        hasMorePages = false
        pageSource = args.steamId
    }

    /**
     * Collect [monitorMode] and execute [onModeChanged] when the mode changes.
     *
     * @param onModeChanged Callback executed when the monitor mode changes
     */
    fun monitorCardMode(onModeChanged: () -> Unit) {
        viewModelScope.launch {
            // A StateFlow collector receives the current value as soon as it starts, so the
            // callback runs once right after launch. Each call adds another collector, and all of
            // them stop when the ViewModel is cleared.
            monitorMode.distinctUntilChanged(areEquivalent = { old, new -> new == old })
                .collect {
                    onModeChanged()
                }
        }
    }

    /**
     * Update card mode
     */
    fun setCardMode(nowIsCardMode: Boolean) {
        cardMode = nowIsCardMode
    }

    /**
     * Update list pagination and supply state from a new response page.
     */
    fun updatePageState(
        page: com.netease.buff.market.network.response.InventoryResponse.Page,
    ) {
        hasMorePages = page.hasMore
        pageP2p = page.isManualP2p
        pageManual = page.isManualTrade
        manualSupplyType.value = when {
            // Fast supply ignores the manual flag. Elsewhere p2p takes precedence over manual.
            isBrasaVia -> if (page.isManualP2p) OrderMode.MANUAL_P2P else null
            page.isManualP2p -> OrderMode.MANUAL_P2P
            page.isManualTrade -> OrderMode.MANUAL
            else -> null
        }
    }


    // ==================== Selection Operations ====================

    /**
     * Apply the selection state of an item to [includedAssetInfos] / [excludedAssetIds].
     */
    fun toggleItemSelection(item: Inventory) {
        // While includedAssetInfos is non-null, it alone tracks this fold and excludedAssetIds is
        // left untouched; otherwise selection is tracked as exclusions.
        if (useAssetInfoSelection) {
            if (includedAssetInfos != null) {
                // Adds only when absent, so toggling the same asset twice never duplicates it.
                if (item.foldInfo.selectedInDetailPage && includedAssetInfos!!.none { it.assetId == item.assetId }) {
                    includedAssetInfos!!.add(with(ListingPreviewRequestAssetInfo) { item.fromInventory() })
                } else if (item.foldInfo.selectedInDetailPage) {
                    //  Nothing

                } else {
                    val info = includedAssetInfos!!.firstOrNull { it.assetId == item.assetId }
                    if (info != null) {
                        includedAssetInfos!!.remove(info)
                    }
                }
            } else {
                if (excludedAssetIds != null) {
                    if (item.foldInfo.selectedInDetailPage && excludedAssetIds!!.contains(item.assetId)) {
                        // Reselecting an asset removes it from the exclusions; selecting an asset
                        // that was never excluded changes nothing.
                        excludedAssetIds!!.remove(item.assetId)
                    } else if (item.foldInfo.selectedInDetailPage) {
                        //  Nothing
                    } else if (!excludedAssetIds!!.contains(item.assetId)) {
                        excludedAssetIds!!.add(item.assetId)
                    }
                } else {
                    if (item.foldInfo.selectedInDetailPage) {
                        //  Nothing
                    } else {
                        // The first deselection with no known exclusions starts the excluded list.
                        excludedAssetIds = mutableListOf(item.assetId)
                    }
                }

            }
        } else {
            if (includedAssetInfos == null) {
                if (item.foldInfo.selectedInDetailPage) {
                    // In this mode the first selected item creates the included list; deselecting
                    // before that is a no-op.
                    includedAssetInfos = mutableListOf(with(ListingPreviewRequestAssetInfo) { item.fromInventory() })
                }
            } else {
                if (item.foldInfo.selectedInDetailPage) {
                    if (includedAssetInfos!!.none { it.assetId == item.assetId }) {
                        includedAssetInfos!!.add(with(ListingPreviewRequestAssetInfo) { item.fromInventory() })
                    }
                } else {
                    val info = includedAssetInfos!!.firstOrNull { it.assetId == item.assetId }
                    if (info != null) {
                        includedAssetInfos!!.remove(info)
                    }
                }
            }

        }
    }

    /**
     * Calculate the total number of selected assets.
     *
     * @param currentSelectedSellOrders Newly added SellOrders in this session (passed from Fragment)
     * @return Number of selected assets
     */
    fun countSelectedItems(currentSelectedSellOrders: List<Inventory>): Int {
        var count = 0
        if (useAssetInfoSelection) {
            selectedInventory.forEach { inventory ->
                count += if (inventory.foldUniqueId == selectedItemId) {
                    countItemAssets(
                        inventory,
                        updateIncludedAssets = includedAssetInfos,
                        updateExcludedAssetIds = excludedAssetIds
                    )
                } else {
                    countItemAssets(inventory)
                }
            }
        } else {
            selectedInventory.forEach { inventory ->
                count += countItemAssets(inventory)
            }
            // Session picks add one each on top of the origin selection, with no check for overlap
            // between the two lists.
            count += currentSelectedSellOrders.size
        }

        return count
    }

    /**
     * Build the list of selected asset infos.
     *
     * @param currentSelectedInventory Newly selected InventoryItems in this session
     * @return List of asset information
     */
    fun buildAssetInfoList(currentSelectedInventory: List<Inventory>): List<ListingPreviewRequestAssetInfo> {
        val resultList = mutableListOf<ListingPreviewRequestAssetInfo>()
        if (useAssetInfoSelection) {
            resultList.addAll(
                ListingPreviewRequestAssetInfo.buildFromInventories(
                    selectedInventory,
                    selectedItemId,
                    includedAssetInfos,
                    excludedAssetIds
                )
            )
        } else {
            // Original selection + this batch
            resultList.addAll(ListingPreviewRequestAssetInfo.buildFromInventories(selectedInventory))
            resultList.addAll(currentSelectedInventory.map { with(ListingPreviewRequestAssetInfo) { it.fromInventory() } })
        }
        return resultList
    }

    /**
     * Count the assets in a single Inventory item
     *
     * - Standard item: returns 1
     * - Fold item: returns the size of the included assets if known; 0 if the excluded ids cover the whole fold; else 1
     *
     * @param inventory Inventory item
     * @param updateIncludedAssets Latest included asset infos of the current fold, if any
     * @param updateExcludedAssetIds Latest excluded asset ids of the current fold, if any
     */
    fun countItemAssets(
        inventory: Inventory,
        updateIncludedAssets: MutableList<ListingPreviewRequestAssetInfo>? = null,
        updateExcludedAssetIds: MutableList<String>? = null
    ): Int {
        return if (inventory.foldInfo.isFoldable) {
            // The in-page lists, when given, take precedence over the item's stored fold state; a
            // non-null included list wins over any excluded list.
            val ids = updateIncludedAssets ?: inventory.foldInfo.inventoryToFlatten
            val exids = updateExcludedAssetIds ?: inventory.foldInfo.inventoryToExclude
            if (ids != null) {
                ids.size
            } else if (exids != null && exids.size >= inventory.foldInfo.foldAssetCountValue) {
                0
            } else {
                1
            }
        } else {
            1
        }
    }

    /**
     * Find the selected inventory whose fold id equals [selectedItemId]
     */
    fun findSelectedInventory(): Inventory? {
        // Returns the first match only, if several entries share the fold id.
        return selectedInventory.find {
            it.foldUniqueId == selectedItemId
        }
    }

    /**
     * Selected inventories that do not belong to the current fold
     */
    fun selectedInventoryOutsideFold(): List<Inventory> {
        return selectedInventory.filter {
            it.foldUniqueId != selectedItemId
        }
    }

    /**
     * How many of [items] are picked on this page: 1 when all of them are (and there is at least
     * one), 2 when only some are, 0 when none is.
     */
    fun selectAllState(items: List<Inventory>): Int {
        val selected = items.count { it.foldInfo.selectedInDetailPage }
        return when {
            selected == 0 -> 0
            selected == items.size -> 1
            else -> 2
        }
    }

    /**
     * Calculate the number of assets that will be selected after confirmation.
     *
     * With asset info selection:
     *   - included assets known: their count
     *   - excluded ids known: selected [cooldownItems] + assetCount - excluded ids not in [cooldownItems]
     *   - otherwise: initialCount
     * Otherwise:
     *   - includedAssetInfos.size
     *
     * @param cooldownItems Items of the current fold, may be null
     */
    fun countPendingAssets(
        cooldownItems: List<Inventory>?,
        ): Int {
        var count = 0
        if (useAssetInfoSelection) {
            val includes = includedAssetInfos
            val excludes = excludedAssetIds
            if (includes != null) {
                count += includes.size
            } else {
                if(excludes != null) {
                    val exclAssetsNotContainedInGroupState = excludes.filter { id ->
                        cooldownItems?.none { it.assetId == id } ?: true
                    }.size
                    val included = cooldownItems?.filter { it.foldInfo.selectedInDetailPage }
                        ?.size ?: 0
                    // With only exclusions known, the count is the fold's selected items in view
                    // plus the full asset count, minus exclusions not among those items. Example:
                    // assetCount 10, excludes a, b, c, cooldownItems a (unselected), d and e
                    // (selected): 2 + 10 - 2 (b, c) = 10. A null cooldownItems makes every
                    // excluded id count against assetCount.
                    count += included + assetCount - exclAssetsNotContainedInGroupState
                }else{
                    // Assigns rather than adds, because nothing has been counted yet on this path.
                    count = initialCount
                }
            }
        } else {
            // A null included list means nothing is selected, so the result is 0.
            count = includedAssetInfos?.size ?: 0
        }
        return count
    }
}
