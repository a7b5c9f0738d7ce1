package com.netease.buff.inventory.ui

import com.netease.buff.inventory.ui.fold.InventoryFoldItemDetailViewModel
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.search.searchView.SearchView
import app.listing.router.ListingCreationRouter.ListingType as ListingMode
import order.OrderMode
import mode.ShelfFoldMode
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo.Companion.fromInventory
import qe.AppSession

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

    val mode: Mode

    fun buildPreviewAssets(listingPageMode: ListingMode): List<ListingPreviewRequestAssetInfo>

    /** Which list the selection is made in: the inventory, or the detail page of a fold. */
    enum class Mode { INVENTORY, FOLD_DETAIL }

    /**
     * Host backed by an [InventoryViewModel] and its list adapter.
     */
    class ListInventoryHost(
        private val viewModel: InventoryViewModel,
        private val adapter: ListFragment.ListAdapter,
        private val searchBar: SearchView
    ) : InventorySelectionHost {

        override val isFolded: Boolean get() = viewModel.isFolded
        override val isManualTrade: Boolean get() = viewModel.isManualTrade

        // The account picked in the search bar, else the user's current one: the account the inventory shows.
        override val steamId: String
            get() = searchBar.steamID ?: AppSession.currentUser()?.steamId.orEmpty()

        override val isEditable: Boolean get() = viewModel.isSpecialOffer

        // A search text or any filter narrows the list.
        override val isFiltered: Boolean
            get() = adapter.filters.isNotEmpty() || adapter.searchText.isNotBlank()

        override val isEditing: Boolean get() = viewModel.isBrasaVia

        override val isMultiSelect: Boolean get() = viewModel.isPromotion

        override fun setAllSelected(allSelected: Boolean) {
            viewModel.isSelectMode = allSelected
        }

        // Always empty for this host; the preview assets read the adapter's selection instead.
        override val selectedItems: List<Inventory>
            get() = emptyList()

        override val isLoadingMore: Boolean
            get() = viewModel.isManualP2p

        // No trade mode chosen yet counts as AUTO.
        override val summaryState: OrderMode
            get() = viewModel.tradeModeFlow.value ?: OrderMode.AUTO

        // listingPageMode is ignored here, so every mode builds from the adapter's current
        // selection.
        override fun buildPreviewAssets(listingPageMode: ListingMode): List<ListingPreviewRequestAssetInfo> {
            return ListingPreviewRequestAssetInfo.buildFromInventories(adapter.selectedItems().filterIsInstance<Inventory>())
        }

        override val mode: Mode
            get() = Mode.INVENTORY

        override fun hasPendingChanges(): Boolean = viewModel.isSelectMode
        override val isSelectionEnabled: Boolean get() = viewModel.isDepositEnabled

        override val isFoldEnabled: Boolean get() = viewModel.isAllowMelnoTec

        override fun toggleItem(item: Inventory) {
            // Nothing to toggle for the inventory list.
        }

        // A folded item counts by the assets in its fold and everything else counts as 1, so a
        // fold of 5 plus one single item gives 6.
        override fun countSelectedItems(currentSelectedSellOrders: List<Inventory>): Int {
            return currentSelectedSellOrders.sumOf { item -> if (item.foldInfo.isFoldable) item.foldInfo.foldAssetCountValue else 1 }
        }

        override val maxSelectableCount: Int
            get() {
                // A page that hasn't loaded gives a total of 0, which caps the result at 0.
                val total = adapter.currentPage?.totalCount ?: 0
                // When folded, this sums stack sizes of the selected items; otherwise the adapter
                // counts extras. Either way the result never exceeds the total, so 6 selected
                // against a total of 4 gives 4.
                return if (viewModel.foldStateFlow.value == ShelfFoldMode.FOLD) {
                    minOf(total, countSelectedItems(adapter.selectedItems().filterIsInstance<Inventory>()))
                } else {
                    minOf(total, adapter.countSelectedExtras())
                }
            }
    }

    /**
     * Host backed by an [InventoryFoldItemDetailViewModel] and its list adapter.
     */
    class FoldInventoryHost(
        private val viewModel: InventoryFoldItemDetailViewModel,
        private val adapter: ListFragment.ListAdapter,
        private val searchBar: SearchView
    ) : InventorySelectionHost {

        /**
         * Always false here, as are isSelectionEnabled, isFoldEnabled and isMultiSelect below.
         */
        override val isFolded: Boolean get() = false
        override val isManualTrade: Boolean get() = viewModel.pageManual

        /**
         * This writes the same flag that isManualTrade reads back.
         */
        override fun setAllSelected(allSelected: Boolean) {
            viewModel.pageManual = allSelected
        }

        override val isEditing: Boolean get() = viewModel.isBrasaVia

        override fun hasPendingChanges(): Boolean = viewModel.cardMode

        override val steamId: String
            get() = viewModel.pageSource.orEmpty()

        /**
         * Only loaded adapter items that may be sold in a bundle are passed on, so pages not yet
         * fetched are not counted.
         */
        override val maxSelectableCount: Int
            get() = viewModel.countPendingAssets(adapter.getItems().filterIsInstance<Inventory>().filter {
                it.allowBundleSell
            })

        override val isFiltered: Boolean
            get() = viewModel.selectAllEnabled

        override val selectedItems: List<Inventory>
            get() = viewModel.selectedInventory

        override val isLoadingMore: Boolean
            get() = viewModel.hasMorePages

        // No supply mode chosen yet counts as AUTO.
        override val summaryState: OrderMode
            get() = viewModel.manualSupplyType.value ?: OrderMode.AUTO

        override fun countSelectedItems(currentSelectedSellOrders: List<Inventory>): Int {
            return viewModel.countSelectedItems(currentSelectedSellOrders)
        }

        /**
         * Only the sellable items picked on this page are included in the preview.
         * */
        override fun buildPreviewAssets(listingPageMode: ListingMode): List<ListingPreviewRequestAssetInfo> {
            // As an expression, this `when` must cover every ListingMode, so adding a mode
            // requires a branch here.
            return when (listingPageMode) {
                ListingMode.LISTING_SELL, ListingMode.LISTING_RENT,
                ListingMode.CHANGE_PRICE_SELL, ListingMode.CHANGE_PRICE_RENT -> {
                    // Sell, rent and both change-price modes build the list through the view
                    // model.
                    viewModel.buildAssetInfoList(adapter.getItems().filterIsInstance<Inventory>().filter { it.isSellable && it.foldInfo.selectedInDetailPage })
                }

                ListingMode.LISTING_FAST_AUCTION -> {
                    // Fast auction maps each picked sellable loaded item on its own, without going
                    // through the view model.
                    adapter.getItems().filterIsInstance<Inventory>().filter { it.isSellable && it.foldInfo.selectedInDetailPage }.map { it.fromInventory() }
                }
            }
        }

        override val mode: Mode
            get() = Mode.FOLD_DETAIL

        override fun toggleItem(item: Inventory) = viewModel.toggleItemSelection(item)
        override val isSelectionEnabled: Boolean get() = false
        override val isFoldEnabled: Boolean get() = false
        override val isEditable: Boolean get() = viewModel.useAssetInfoSelection
        override val isMultiSelect: Boolean get() = false
    }
}
