/*
 * Shows the user's ongoing auction sell orders as a paged list with a search bar, one
 * SellOrderViewHolder row per order. The list base class asks performRequest for each page, and it
 * builds the request from the adapter's filters and search text plus the Steam account chosen in
 * the search bar. The search listener writes filters and text into the adapter before reloading,
 * so the next request uses them. After initialization a browse-tracker receiver is registered that
 * also reloads the list when the tracker reports a change.
 */
package app.sellorder

import app.paging.SelectionPolicy
import app.market.request.AuctionSellOrdersRequest
import features.AppFeatureFlags
import goodsstate.GoodsStateManager as BrowseTracker
import com.netease.buff.R
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import android.view.ViewGroup
import androidx.core.os.bundleOf

class SellOrderListFragment: ListFragment() {

    companion object FragmentFactory {

        /**
         * Builds the fragment with its no-argument constructor and puts the auction sell orders
         * option under the "_arg" key of its arguments.
         */
        fun newFragment(): BuffFragment {
            return SellOrderListFragment::class.java.newInstance().apply {
                arguments = bundleOf("_arg" to CoreSettings.Option.AUCTION_SELL_ORDERS)
            }
        }
    }

    override val titleTextResId: Int = R.string.user_center_auction_sell_order

    override val emptyTextResId: Int = R.string.user_center_seller_no_sell_orders

    override val endedTextResId: Int = R.string.auction_sell_order_list_end

    override val endedFilteredTextResId: Int = R.string.auction_sell_order_list_end_filtered

    override val inPager: Boolean = true

    override val hasSearchBar: Boolean = true

    override val monitorGameSwitch: Boolean = true

    override val monitorCurrencyChanges: Boolean = true

    override val style: ListFragment.ListStyle
        get() = ListFragment.ListStyle.LIST

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): SellOrderViewHolder {
        val itemView = GoodsItemFullWidthView(requireContext())
        return SellOrderViewHolder(itemView)
    }

    override fun initSearchBar() {
        // Filter choices come from the ongoing auction listing page, while the Steam account
        // picker uses the manual shelf page's config; searchListener receives both searches and
        // account changes.
        viewSearchBar.bind(searchListener, FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.AUCTION_ONGOING),
            steamAccountPageConfig = FilterHelper.findSteamAccountPageConfig(GameFilters.ListingPage.SHELF_MANUAL))
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Any change the tracker reports for the inventory or auction listing-or-cancel sources
        // reloads the list through reloadListener.
        BrowseTracker.register(reloadListener, BrowseTracker.Source.INVENTORY, BrowseTracker.Source.AUCTION_LISTING_OR_CANCEL)

        viewToolbarBinding.notificationIndicator.apply {
            numberMode = false
            buyerTradeOffers = true
            filterOtherGames = true
        }
    }

    /**
     * The request is only sent when the feature flag is on; otherwise the flag's disabled result
     * is returned in its place. startPage is passed on as the request page.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        if (AppFeatureFlags.isEnabled()) {
            AuctionSellOrdersRequest(page = startPage,
                pageSize = pageSize,
                filters = adapter.filters,
                searchText = adapter.searchText,
                steamId = viewSearchBar.steamID).call()
        } else {
            AppFeatureFlags.disabledResult()
        }

    private val searchListener = object : SearchListener(this) {

        override fun onSteamAccountSelected(steamAccount: SteamAccountSearchItem) {
            super.onSteamAccountSelected(steamAccount)
            // No state is stored here, because performRequest reads the Steam ID from the search
            // bar at request time.
            reload()
        }

        override fun onSearch(text: String, filters: Map<String, String>) {
            // Filters and text must be in the adapter before reload, since performRequest reads
            // them from there.
            adapter.filters = filters
            adapter.searchText = text
            reload()
        }
    }

    private val reloadListener = object : BrowseTracker.Receiver() {
        override fun onChanged() {
            reload()
        }
    }
}
