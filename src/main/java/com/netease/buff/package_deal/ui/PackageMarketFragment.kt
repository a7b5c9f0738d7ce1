/*
 * Loads pages of package sell orders and shows each as a row of its assets above its price. One
 * PackageAssetGridsHelper sets how many preview assets the request asks for, how many of them
 * attachGrids turns into each order's packageAssets, and how many cells each MelnoTecView lays
 * out, so rows and data stay the same size.
 */
package com.netease.buff.package_deal.ui

import android.view.ViewGroup
import app.market.request.SellingOrdersRequest
import app.endpoints.ApiEndpoints
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.PackageAssetGridsHelper
import com.netease.buff.core.network.OkResult
import com.netease.buff.market.network.response.SellingOrdersResponse
import delegates.ViewProperties
import melnotec.MelnoTecViewHolder
import origin.OriginPage

/**
 * The market's package-deal tab: every seller's packages of the current game on sale
 * (`bundle_inventory/on_sale` over the whole market), each with a row of its items; a tap opens
 * the package.
 */
class PackageMarketFragment : ListFragment() {

    override val titleTextResId: Int = R.string.converted_item_package_trade2024

    override val emptyTextResId: Int = R.string.package_listing_empty

    override val endedTextResId: Int = R.string.page_list_ended_hint

    override val hasToolbar: Boolean = false

    override val inPager: Boolean = true

    override val style = ListStyle.LIST

    override val monitorGameSwitch = true

    /**
     * The helper gives the cell count, the cell width and a cache of cell views. The request and
     * every view holder share it.
     */
    private val gridsHelper: PackageAssetGridsHelper by ViewProperties.fragmentLazy(this) {
        PackageAssetGridsHelper(activity, "market-package")
    }

    /**
     * The "tab" and "preview_count" entries go on top of the user's filters and win over any
     * filter with the same key. attachGrids fills each order's packageAssets before the list sees
     * the page, so a row has its assets as soon as it is bound.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        MelnoTecView.attachGrids(SellingOrdersRequest(PersistentConfig.currentGame, startPage, pageSize, adapter.searchText,
            adapter.filters + mapOf("tab" to "market", "preview_count" to gridsHelper.gridCount().toString()),
            ApiEndpoints.bundleInventoryOnSale()).fetch(), gridsHelper.gridSpec())

    /**
     * The page gives both the rows and the paging info the list uses to decide whether more pages
     * follow.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val page = (result.data as SellingOrdersResponse).page
        return Pair(page.items, page.pageInfo)
    }

    /**
     * The lambda given to each holder lays its view out with the helper's current count and width.
     * setGrids leaves the cells alone when neither has changed.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): MelnoTecViewHolder =
        MelnoTecViewHolder(MelnoTecView(parent.context), { view ->
            view.setGrids(gridsHelper.gridCount(), gridsHelper.gridSize()) { gridsHelper.viewCache().obtain() }
        }, originPage = OriginPage.SELLING_LIST, addPayMethods = true)
}
