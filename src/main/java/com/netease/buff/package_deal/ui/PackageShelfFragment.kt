/*
 * Shows a paged list of the user's sell orders for the current game under a custom top bar that
 * carries the search bar, a three-way price sort toggle and a header summary. Search, filter, sort
 * and Steam-account changes are stored on the adapter and then trigger a reload. performRequest
 * reads that adapter state to build the request, and parseResponse refreshes the header before
 * handing items and page info to the list. Results from the listing screen patch prices in place
 * and fetch a one-item page only to refresh the header.
 */
package com.netease.buff.package_deal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.PackageAssetGridsHelper
import app.paging.PageInfo
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.BasicShelfTopBarView
import delegates.ViewProperties
import features.AppFeatureFlags
import paging.HolderContract
import app.like.InspectionThumbnailManager
import app.listing.router.ListingCreationRouter
import listing.ListingEntry
import origin.OriginPage
import melnotec.MelnoTecViewHolder
import melnotec.PackageShelfHeaderUIHelper
import refresh.RefreshManager
import app.market.request.SellingOrdersRequest
import resources.StringIds
import app.endpoints.OkResult
import tracking.EntryTracker
import util.DimensionUtils
import extensions.toPriceString
import extensions.disableRefresh

class PackageShelfFragment : ListFragment() {

    override val style: ListFragment.ListStyle
        get() = ListFragment.ListStyle.LIST

    override val inPager = true

    override val emptyTextResId = StringIds.packageShelfEmpty

    /**
     * The ended-list text reuses the empty-list text, so both states show the same message.
     */
    override val endedTextResId = emptyTextResId

    override val titleTextResId = StringIds.packageShelfTitle

    override val hasSearchBar = true

    override val monitorGameSwitch = true

    override val monitorCurrencyChanges = true

    override val monitorInspectionBackgroundChanges = true

    override var listTopMargin: Int = 0

    /**
     * Evaluated once on first access, giving an 11 dp divider margin in pixels for the current
     * resources.
     */
    override val listDividerMargin: Int? by lazy { DimensionUtils.dp(resources, 11) }

    private val gridsHelper: PackageAssetGridsHelper by ViewProperties.fragmentLazy(this) {
        PackageAssetGridsHelper(activity, "listing-package")
    }

    val topBarView: BasicShelfTopBarView by ViewProperties.fragmentLazy(this) {
        BasicShelfTopBarView(activity).also {
            // Removes whatever the search bar container already holds so this top bar is its only
            // child.
            viewSearchBarContainer.removeAllViews()
            viewSearchBarContainer.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Registered in onPostInitialize and unregistered in onDestroyView, so refresh requests for
     * this page reach reload only while the view exists.
     */
    val retryTrigger by lazy {
        object : RefreshManager.Listener() {

            override fun onRefresh() {
                reload()
            }
        }
    }

    private val priceToggleHelper by lazy {
        // Reading this also creates topBarView, because it binds to that view's search bar; option
        // indices 0 to 2 map to default, price descending and price ascending.
        SortToggleHelper.create(activity, topBarView.searchBar, SearchView.SideIcon.SECONDARY, listOf("default", "price.desc", "price.asc"), StringIds.sortLabel)
    }

    private val searchListener = object : SearchListener(this) {

        override fun onSearch(text: String, filters: Map<String, String>) {
            // Filters and search text go to the adapter before reload because performRequest reads
            // them from there.
            adapter.updateFilters(filters)
            adapter.updateSearchText(text)
            // Keeps the sort icon consistent with a sort key that arrives through the filters.
            priceToggleHelper.syncFilters(filters)
            reload()
        }

        override fun onSteamAccountSelected(steamAccount: SteamAccountSearchItem) {
            super.onSteamAccountSelected(steamAccount)
            // Reload is needed because performRequest sends the Steam ID selected in the header.
            reload()
        }

        override fun onSecondaryItemSelected(index: Int) {
            priceToggleHelper.select(index)
        }
    }

    val topBarUIHelper: PackageShelfHeaderUIHelper by ViewProperties.fragmentLazy(this) {
        PackageShelfHeaderUIHelper(this)
    }

    override val reloadMinDurationOverride: Long?
        get() = if (!AppFeatureFlags.isEnabled()) {
            0L
        } else {
            null
        }

    override fun initSearchBar() {
        topBarView.searchBar.bind(searchListener, FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.SHELF_PACK), secondaryIcons = priceToggleHelper.sortOptions(), steamAccountPageConfig = FilterHelper.findSteamAccountPageConfig(GameFilters.ListingPage.SHELF_PACK), filterSelectionFromGroup = topBarUIHelper.steamAccountView())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 0 is handled here; a result that is not OK or has no data is ignored
        // and does not reach super.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Apply the prices returned by the listing screen to the matching orders
                    val options = ListingCreationRouter.parseResult(data)
                    for (sellOrder in adapter.items.filterIsInstance<SellOrder>()) {
                        // Orders with no matching asset ID keep their price; for example, a result
                        // for asset "42" only changes the order whose asset ID is "42".
                        val item = options.results.firstOrNull { it.assetId == sellOrder.assetInfo.assetId } ?: continue
                        // Gift goods store the new price in giftPrice, all others in price.
                        if (sellOrder.goods?.isGift == true) {
                            sellOrder.giftPrice = item.price.toPriceString()
                        } else {
                            sellOrder.price = item.price.toPriceString()
                        }
                    }
                    // Fetch a single item to refresh the header summary
                    launchOnWorkers {
                        // Page 1 with size 1 keeps the request small; only an OkResult updates the
                        // header, and that update runs on the UI thread.
                        val response = performRequest(1, 1, false)
                        if (response is OkResult<*>) {
                            launchOnUI {
                                val config = (response.data as SellingOrdersResponse).page
                                topBarUIHelper.update(config, ListingEntry.Mode.SELL)
                                viewList.invalidate()
                            }
                        }
                    }
                    // The list refresh runs right away and does not wait for the header request.
                    adapter.refresh()
                    adapter.updateFooter()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        RefreshManager.unregister(retryTrigger)
        // Header cleanup happens before the base view is torn down.
        topBarUIHelper.destroy()
        super.onDestroyView()
    }

    override fun onLoggedIn() {
        // The search bar is bound again on login, before the base login handling runs.
        initSearchBar()
        super.onLoggedIn()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        launchOnWorkers {
            // Warms the shared view cache off the UI thread so view holders can obtain grid views
            // later.
            gridsHelper.viewCache()
        }
        RefreshManager.register(retryTrigger, RefreshManager.Page.SHELF_PACKAGE)
        InspectionThumbnailManager.updateOnSwitchChanges(this)
    }

    override fun onShown() {
        super.onShown()
        topBarView.updateStoreStatus(activity)
        launchOnWorkers {
            EntryTracker.track(PersistentConfig.currentGame)
        }
        // The tab switch runs only while shown is true and only when the host is MainActivity;
        // other hosts skip it through the safe cast.
        if (!shown) return
        (activity as? MainActivity)?.let {
            it.switchToTab(MainActivity.Tab.TAB_SELLING, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewList.setHasFixedSize(true)
        viewRefreshView.disableRefresh()
        topBarView.setStoreSettingsVisible(false, activity)
        // binding!! throws if the binding is not yet available.
        topBarUIHelper.attachTo(binding!!.listTopContainer)
        topBarUIHelper.bind(binding)
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // The cast throws if the result data is not a SellingOrdersResponse; the header is updated
        // on every parsed page.
        val config = (result.data as SellingOrdersResponse).page
        topBarUIHelper.update(config, ListingEntry.Mode.SELL)
        return Pair(config.items, config.pageInfo)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        if (!AppFeatureFlags.isEnabled()) {
            // No network call is made while the feature is disabled.
            return AppFeatureFlags.disabledResult<SellingOrdersResponse>()
        }
        // The grid count sent with the request and the grid spec applied to the response both come
        // from gridsHelper, so they stay aligned.
        return MelnoTecView.attachGrids(SellingOrdersRequest(PersistentConfig.currentGame, startPage, pageSize, adapter.filters, gridsHelper.gridCount(), adapter.searchText, topBarUIHelper.steamAccountView()?.getSelectedSteamID()).call(), gridsHelper.gridSpec())
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): MelnoTecViewHolder {
        // viewType is ignored; every holder uses the same view type.
        val view = MelnoTecView(parent.context)
        return MelnoTecViewHolder(view, { it: MelnoTecView ->
            it.setGrids(gridsHelper.gridCount(), gridsHelper.gridSize()) { gridsHelper.viewCache().obtain() }
        }, true, OriginPage.STORE, false)
    }

    override fun updateGridAdapterOnConfigChanged() {
        super.updateGridAdapterOnConfigChanged()
        // The base adapter update runs first, then the grid helper recomputes for the new
        // configuration.
        gridsHelper.onConfigChanged()
    }
}
