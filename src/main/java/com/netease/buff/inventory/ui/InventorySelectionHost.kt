package com.netease.buff.inventory.ui

import com.netease.buff.inventory.ui.fold.InventoryFoldItemDetailViewModel
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.market.search.searchView.SearchView
import app.listing.router.ListingCreationRouter.ListingType as ListingMode
import order.OrderMode
import mode.ShelfFoldMode
import app.paging.PagingAdapter
import rules.ListingRules
import rules.PackageRules

/**
 * Supplies selection state and listing preview data for an inventory list.
 */
interface InventorySelectionHost {

    val isFolded: Boolean

    val isManualTrade: Boolean

    val steamId: String

    val maxSelectableCount: Int

    fun countSelectedItems(currentSelectedSellOrders: List<Inventory>): Int

    val summaryState: OrderMode

    val isEditing: Boolean

    val isFiltered: Boolean

    val isLoadingMore: Boolean

    val isEditable: Boolean

    val isMultiSelect: Boolean

    fun setAllSelected(allSelected: Boolean)

    val selectedItems: List<Inventory>

    fun hasPendingChanges(): Boolean

    val isSelectionEnabled: Boolean

    val isFoldEnabled: Boolean

    fun toggleItem(item: Inventory)

    val mode: ListingConfirmFragment.Mode

    fun buildPreviewAssets(listingPageMode: ListingMode): List<ListingPreviewRequestAssetInfo>

    /**
     * Host backed by an [InventoryViewModel] and its [PagingAdapter].
     */
    class ListInventoryHost(
        private val viewModel: InventoryViewModel,
        private val adapter: PagingAdapter<Inventory, InventoryResponse>,
        private val searchBar: SearchView
    ) : InventorySelectionHost {

        override val isFolded: Boolean get() = viewModel.isFolded
        override val isManualTrade: Boolean get() = viewModel.isManualTrade

        override val steamId: String
            get() = searchBar.steamID

        override val isEditable: Boolean get() = viewModel.isSpecialOffer

        override val isFiltered: Boolean
            get() = ListingRules.isEligible(adapter.algorithmParams)

        override val isEditing: Boolean get() = viewModel.isBrasaVia

        override val isMultiSelect: Boolean get() = viewModel.isPromotion

        override fun setAllSelected(allSelected: Boolean) {
            viewModel.setSelectMode(allSelected)
        }

        // Always empty for this host; the preview assets read adapter.selectedItems instead.
        override val selectedItems: List<Inventory>
            get() = emptyList()

        override val isLoadingMore: Boolean
            get() = viewModel.isManualP2p

        override val summaryState: OrderMode
            get() = viewModel.tradeModeFlow.value

        // listingPageMode is ignored here, so every mode builds from the adapter's current
        // selection.
        override fun buildPreviewAssets(listingPageMode: ListingMode): List<ListingPreviewRequestAssetInfo> {
            return ListingPreviewRequestAssetInfo.buildFromInventories(adapter.selectedItems)
        }

        override val mode: ListingConfirmFragment.Mode
            get() = ListingConfirmFragment.Mode.INVENTORY

        override fun hasPendingChanges(): Boolean = viewModel.isSelectMode
        override val isSelectionEnabled: Boolean get() = viewModel.isDepositEnabled

        override val isFoldEnabled: Boolean get() = viewModel.isAllowMelnoTec

        override fun toggleItem(item: Inventory) {
            // Nothing to toggle for the inventory list.
        }

        // Stackable assets count by their stack size and everything else counts as 1, so a stack
        // of 5 plus one single item gives 6.
        override fun countSelectedItems(currentSelectedSellOrders: List<Inventory>): Int {
            return currentSelectedSellOrders.sumOf { item -> if (item.asset.isStackable) item.asset.stackCount else 1 }
        }

        override val maxSelectableCount: Int
            get() {
                // A page that hasn't loaded gives a total of 0, which caps the result at 0.
                val total = adapter.page?.totalCount ?: 0
                // When folded, this sums stack sizes of the selected items; otherwise the adapter
                // counts extras. Either way the result never exceeds the total, so 6 selected
                // against a total of 4 gives 4.
                return if (viewModel.foldStateFlow.value == ShelfFoldMode.FOLD) {
                    minOf(total, countSelectedItems(adapter.selectedItems))
                } else {
                    minOf(total, adapter.countSelectedExtras())
                }
            }
    }

    /**
     * Host backed by an [InventoryFoldItemDetailViewModel] and its [PagingAdapter].
     */
    class FoldInventoryHost(
        private val viewModel: InventoryFoldItemDetailViewModel,
        private val adapter: PagingAdapter<Inventory, InventoryResponse>,
        private val searchBar: SearchView
    ) : InventorySelectionHost {

        /**
         * Always false here, as are isSelectionEnabled, isFoldEnabled and isMultiSelect below.
         */
        override val isFolded: Boolean get() = false
        override val isManualTrade: Boolean get() = viewModel.manualMode

        /**
         * This writes the same flag that isManualTrade reads back.
         */
        override fun setAllSelected(allSelected: Boolean) {
            viewModel.manualMode = allSelected
        }

        override val isEditing: Boolean get() = viewModel.brasaVia

        override fun hasPendingChanges(): Boolean = viewModel.cardMode

        override val steamId: String
            get() = viewModel.pageSource

        /**
         * Only loaded adapter items that PackageRules accepts are passed on, so pages not yet
         * fetched are not counted.
         */
        override val maxSelectableCount: Int
            get() = viewModel.countPendingAssets(adapter.items.filter {
                PackageRules.isPackageable(it)
            })

        override val isFiltered: Boolean
            get() = viewModel.selectAllEnabled

        override val selectedItems: List<Inventory>
            get() = viewModel.getUnselectedInventory()

        override val isLoadingMore: Boolean
            get() = viewModel.hasMorePages

        override val summaryState: OrderMode
            get() = viewModel.tradeModeFlow.value

        override fun countSelectedItems(currentSelectedSellOrders: List<Inventory>): Int {
            return viewModel.countSelectedItems(currentSelectedSellOrders)
        }

        /**
         * Only tradable items are included in the preview.
         * */
        override fun buildPreviewAssets(listingPageMode: ListingMode): List<ListingPreviewRequestAssetInfo> {
            // As an expression, this `when` must cover every ListingMode, so adding a mode
            // requires a branch here.
            return when (listingPageMode) {
                ListingMode.LISTING_SELL, ListingMode.LISTING_RENT,
                ListingMode.CHANGE_PRICE_SELL, ListingMode.CHANGE_PRICE_RENT -> {
                    // Sell, rent and both change-price modes build the list through the view
                    // model.
                    viewModel.buildAssetInfoList(adapter.items.filter { it.asset.isTradable })
                }

                ListingMode.LISTING_FAST_AUCTION -> {
                    // Fast auction maps each tradable loaded item on its own, without going
                    // through the view model.
                    adapter.items.filter { it.asset.isTradable }.map { ListingPreviewRequestAssetInfo.fromInventory(it) }
                }
            }
        }

        override val mode: ListingConfirmFragment.Mode
            get() = ListingConfirmFragment.Mode.FOLD_DETAIL

        override fun toggleItem(item: Inventory) = viewModel.toggleItemSelection(item)
        override val isSelectionEnabled: Boolean get() = false
        override val isFoldEnabled: Boolean get() = false
        override val isEditable: Boolean get() = viewModel.editable
        override val isMultiSelect: Boolean get() = false
    }
}
