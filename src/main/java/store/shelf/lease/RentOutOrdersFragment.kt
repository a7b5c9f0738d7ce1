/*
 * Shows rent-out orders as a paged list, with a statistics header above the rows and a top bar
 * that holds search, filters and a return-time sort toggle. Search input flows from the filter
 * helper into searchCallbacks, which stores text and filters on the adapter and reloads.
 * performRequest then reads those adapter fields and the search bar's selected account ID to build
 * the request. parseResponse binds the page statistics into the header before the base class
 * parses the rows. The header is hidden on an empty result, hidden after a failed load only if no
 * items remain, and shown again after a successful load.
 */
package store.shelf.lease

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.FragmentRouter
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.RentOutBillOrderPageResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.BasicShelfTopBarView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.R
import com.netease.buff.databinding.StoreRentOutHeaderBinding
import com.netease.buff.R as CoreR
import features.AppFeatureFlags
import filtering.FilterHelperContract as FilterContract
import delegates.ViewProperties
import utils.appendStyled
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.hide
import extensions.show
import app.paging.SelectionPolicy
import app.endpoints.OkResult
import requests.RentOutOrdersRequest

class RentOutOrdersFragment : ListFragment() {

    override val titleTextResId: Int
        get() = R.string.rent_out_orders_title

    override val emptyTextResId: Int
        get() = R.string.rent_out_orders_empty

    override val endedTextResId: Int
        get() = R.string.rent_out_orders_ended

    override val inPager: Boolean
        get() = true

    override val hasSearchBar: Boolean
        get() = true

    override val monitorGameSwitch: Boolean
        get() = true

    override val monitorCurrencyChanges: Boolean
        get() = true

    override val style: ListFragment.ListStyle
        get() = ListFragment.ListStyle.LIST

    /**
     * Wraps the same inflated root that headerViewHolder holds, forcing full width and content
     * height, so the list header and its holder share one layout.
     */
    override val header: View by ViewProperties<RentOutOrdersFragment, View> {
        headerBinding.root.apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private val headerViewHolder by ViewProperties<RentOutOrdersFragment, RentOutHeaderViewHolder> {
        RentOutHeaderViewHolder(headerBinding)
    }

    /**
     * Returns the one cached holder instead of creating a new one, so statistics bound in
     * parseResponse appear on the header view placed in the list.
     */
    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder = headerViewHolder

    /**
     * Only adapter position 1 loses its divider; every other position, such as 0 or 2, uses the
     * ListFragment rule.
     */
    override fun allowDividerAtAdapterPosition(position: Int) = when (position) {
        1 -> false
        else -> super.allowDividerAtAdapterPosition(position)
    }

    private val headerBinding by ViewProperties<RentOutOrdersFragment, StoreRentOutHeaderBinding> {
        StoreRentOutHeaderBinding.inflate(layoutInflater)
    }

    /**
     * On first access this empties viewSearchBarContainer and puts this bar in its place, so
     * sortToggleHelper and initSearchBar always work on this bar's searchBar.
     */
    private val topBarView by ViewProperties<RentOutOrdersFragment, BasicShelfTopBarView> {
        BasicShelfTopBarView(activity).also { viewSearchBarContainer.removeAllViews(); viewSearchBarContainer.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
    }

    private val sortToggleHelper by ViewProperties<RentOutOrdersFragment, SortToggleHelper> {
        // There are two options, keyed "return_time.asc" and "return_time.desc", both labelled in
        // the highlight colour; the unsorted state uses ic_sort_none with a label in the secondary
        // colour.
        SortToggleHelper(
            activity, topBarView.searchBar, SearchView.SideIcon.SECONDARY, listOf(
                SortToggleHelper.Option(R.drawable.ic_sort_asc, SpannableStringBuilder().apply {
                    appendStyled(getString(R.string.sort_return_time), ForegroundColorSpan(getColorCompat(CoreR.color.text_highlight)))
                }, "return_time.asc"),
                SortToggleHelper.Option(R.drawable.ic_sort_desc, SpannableStringBuilder().apply {
                    appendStyled(getString(R.string.sort_return_time), ForegroundColorSpan(getColorCompat(CoreR.color.text_highlight)))
                }, "return_time.desc")),
            getDrawableCompat(R.drawable.ic_sort_none) to SpannableStringBuilder().apply {
                appendStyled(getString(R.string.sort_return_time), ForegroundColorSpan(getColorCompat(CoreR.color.text_secondary)))
            }
        )
    }

    private val searchCallbacks = object : SearchListener(this) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            // Filters and text are written to the adapter before reload(), because performRequest
            // reads them from there when it builds the next request.
            adapter.filters = filters
            adapter.searchText = text
            sortToggleHelper.syncFilters(filters)
            reload()
        }

        override fun onSteamAccountSelected(steamAccount: SteamAccountSearchItem) {
            // The new account is not stored here; performRequest picks it up from
            // topBarView.searchBar.steamID on the reload.
            reload()
        }

        override fun onSecondaryItemSelected(index: Int) {
            // The index refers to the secondary icons that initSearchBar passes to
            // bindFilterHelper from sortToggleHelper.sortOptions().
            sortToggleHelper.select(index)
        }
    }

    override fun initSearchBar() {
        // If this page has no filter wrappers, the current game becomes the default parameters and
        // no filter items are offered.
        val (defaultParams, filterItems) = FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.SHELF_RENT_RENTING) ?: (CoreSettings.currentGame() to emptyList())
        val filterHelper = FilterHelper(object : FilterContract {
            // The helper only acts while searchCallbacks reports itself enabled.
            override fun isActive() = searchCallbacks.enabled()

            override fun onSearch(text: String?, filters: Map<String, String>) {
                // A null search text is passed on as an empty string, so the adapter never stores
                // null.
                searchCallbacks.onSearch(text ?: "", filters)
            }
        }, filterItems, defaultParams)
        topBarView.searchBar.bindFilterHelper(
            filterHelper = filterHelper,
            contract = searchCallbacks,
            secondaryIcons = sortToggleHelper.sortOptions())
    }

    override fun onEmpty() {
        super.onEmpty()
        headerBinding.root.hide()
    }

    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        // Hide the summary header while there is nothing listed
        launchOnUI {
            if (adapter.items.isEmpty()) {
                headerBinding.root.hide()
            }
        }
        return super.onLoadFailure(messageResult)
    }

    override fun onLoaded() {
        super.onLoaded()
        headerBinding.root.show()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        topBarView.setStoreSettingsVisible(true, activity)
    }

    override fun onShown() {
        super.onShown()
        topBarView.updateStoreStatus(activity)
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int) = RentOutItemViewHolder(GoodsItemFullWidthView(parent.context))

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        // While the feature flag is off, no request is sent and the flag's disabled result goes to
        // the base class.
        return if (AppFeatureFlags.isEnabled()) {
            RentOutOrdersRequest(startPage, pageSize, adapter.searchText, adapter.filters, topBarView.searchBar.steamID).execute()
        } else {
            AppFeatureFlags.disabledResult()
        }
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // The result data is assumed to be a RentOutBillOrderPageResponse; a totalCount of 12 is
        // shown as the text "12".
        val data = result.data as RentOutBillOrderPageResponse
        headerViewHolder.bind(resources, data.statistics.incomeText, data.statistics.amountText, data.statistics.totalCount.toString())

        return super.parseResponse(result)
    }

    companion object {
        fun createInstance(): BuffFragment {
            val arg = FragmentRouter.Page.RENT_OUT_ORDERS
            // The instance is created reflectively, and the RENT_OUT_ORDERS page is stored under
            // the "_arg" key of its arguments.
            val fragment = RentOutOrdersFragment::class.java.newInstance() as BuffFragment
            fragment.arguments = bundleOf("_arg" to arg)
            return fragment
        }
    }
}
