/*
 * Holds the per-page state of an inventory screen. init resets the page type, filters, card mode
 * and most flags for a new page. updatePage then derives the flags and the trade mode from the
 * server's page data. The card mode lives in a StateFlow that monitorCardMode observes, and the
 * initial filters are pushed to the search bar once after each init.
 */
package com.netease.buff.inventory.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.market.search.searchView.SearchView
import config.ViewConfigs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import app.listing.router.InventoryRouter
import order.OrderMode
import mode.ShelfFoldMode
import utils.launchJob

class InventoryViewModel : ViewModel() {

    var isSelectMode = false

    var isSpecialOffer = false
        private set

    var isPromotion = false
        private set

    var isAllowMelnoTec = false
        private set

    /**
     * Starts from the saved card mode, falling back to NORMAL when none is stored.
     */
    val foldStateFlow = MutableStateFlow(ViewConfigs.assetCardMode ?: ShelfFoldMode.NORMAL)

    var isDepositEnabled = false
        private set

    var isManualTrade = false
        private set

    var isManualP2p = false
        private set

    var pageType = InventoryRouter.PageType.STEAM_INVENTORY
        private set

    val tradeModeFlow = MutableStateFlow<OrderMode?>(null)

    val isBrasaVia: Boolean
        get() = pageType == InventoryRouter.PageType.FAST_SUPPLY

    val isFolded: Boolean
        get() = foldStateFlow.value == ShelfFoldMode.FOLD

    private var _keyword: String = ""

    private var _initFilters: Map<String, String>? = null

    private var _filtersApplied: Boolean = false

    /**
     * A null page type falls back to STEAM_INVENTORY; init also makes the initial filters
     * applicable again.
     */
    fun init(pageType: InventoryRouter.PageType?, initFilters: Map<String, String>?) {
        this.pageType = pageType ?: InventoryRouter.PageType.STEAM_INVENTORY
        this.isSelectMode = false
        this._initFilters = initFilters
        this._filtersApplied = false

        // 读取卡片模式配置，未读取到时使用 NORMAL
        this.foldStateFlow.value = ViewConfigs.assetCardMode ?: ShelfFoldMode.NORMAL

        // other filters
        this.isPromotion = false
        this.isAllowMelnoTec = false
        this.isDepositEnabled = false
        this.isSpecialOffer = false
        this.tradeModeFlow.value = null
    }

    fun monitorCardMode(action: () -> Unit) {
        viewModelScope.launchJob {
            // Collecting a StateFlow delivers its current value first, so action runs once right
            // away and then once per changed mode.
            foldStateFlow.distinctUntilChanged { old, new -> new == old }.collect { action() }
        }
    }

    fun updatePage(page: InventoryResponse.Page, allowMelnoTec: Boolean, depositEnabled: Boolean) {
        isSpecialOffer = page.isSpecialOffer
        isManualP2p = page.isManualP2p
        isManualTrade = page.isManualTrade
        isDepositEnabled = depositEnabled
        // FAST_SUPPLY pages never allow deposit, whatever the caller passes.
        if (isBrasaVia) {
            isDepositEnabled = false
        }
        isAllowMelnoTec = allowMelnoTec
        isPromotion = page.isPromotion
        // Manual P2P is checked before manual trade, so a page with both gives MANUAL_P2P; on
        // FAST_SUPPLY pages a manual-trade-only page gives null.
        tradeModeFlow.value = when {
            isBrasaVia -> if (page.isManualP2p) OrderMode.MANUAL_P2P else null
            page.isManualP2p -> OrderMode.MANUAL_P2P
            page.isManualTrade -> OrderMode.MANUAL
            else -> null
        }
    }

    /**
     * Whether items are selectable only in the states of a plain listing: true unless the page
     * trades by manual P2P, where items the user sends later (progress "4") may be picked too.
     */
    fun strictSelection(): Boolean = tradeModeFlow.value != OrderMode.MANUAL_P2P

    fun applyInitFilters(viewSearchBar: SearchView) {
        // Filters are applied at most once per init; later calls do nothing.
        if (!_filtersApplied) {
            val filters = _initFilters
            if (filters != null) {
                _filtersApplied = true
                viewSearchBar.updateFilters(filters)
            }
        }
    }
}
