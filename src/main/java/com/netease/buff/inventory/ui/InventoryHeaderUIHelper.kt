package com.netease.buff.inventory.ui

import android.view.View
import android.view.ViewGroup
import app.endpoints.OkResult
import app.market.filterconfig.FilterOrigin
import com.netease.buff.market.network.response.InventoryResponse
import com.netease.buff.market.search.filter.FilterHelper

/**
 * The header of the inventory list in [fragment]: the item count and total value of the last
 * loaded page ([InventoryHeaderView]). It hides while a load fails and shows again when the list
 * loads.
 */
class InventoryHeaderUIHelper(private val fragment: InventoryFragment) {

    /** The header's view, made on first use. */
    val headerView: InventoryHeaderView by lazy { InventoryHeaderView(fragment.requireContext()) }

    private var container: ViewGroup? = null

    private var filterHelper: FilterHelper? = null

    /** Keeps [container], the space above the list. */
    fun attachTo(container: ViewGroup) {
        this.container = container
    }

    /** The search filters come from [helper]; [hasExtraCategory] and [origin] name its configuration tab. */
    @Suppress("UNUSED_PARAMETER")
    fun bindFilterHelper(helper: FilterHelper, hasExtraCategory: Boolean, origin: FilterOrigin) {
        filterHelper = helper
    }

    /** The search text or filters changed: the header waits for the next page. */
    fun onSearchChanged() {
        headerView.visibility = View.GONE
    }

    /** A page of the inventory arrived: the header shows its count and value. */
    fun onResponse(result: OkResult<*>, viewModel: InventoryViewModel) {
        val page = (result.data as? InventoryResponse)?.page ?: return
        headerView.bindInventoryPage(page, viewModel.isFolded, viewModel.pageType)
    }

    /** The items were shown. */
    fun onLoad() {
        headerView.visibility = View.VISIBLE
        container?.visibility = View.VISIBLE
    }

    /** The list is loading again from its first page. */
    fun onReload() {
        headerView.visibility = View.VISIBLE
    }

    /** Loading failed: the header hides. */
    fun onLoadFailure() {
        headerView.visibility = View.GONE
        container?.visibility = View.GONE
    }

    /** The list's views are gone. */
    fun release() {
        filterHelper = null
        container = null
    }
}
