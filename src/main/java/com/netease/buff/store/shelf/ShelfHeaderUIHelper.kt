package com.netease.buff.store.shelf

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.like.formatCurrencyFromDefault
import app.market.filterconfig.FilterOrigin
import com.netease.buff.R
import com.netease.buff.databinding.ListPageBinding
import com.netease.buff.databinding.StoreShelfHeaderBinding
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.search.filter.FilterHelper
import router.ShelfRouter

/**
 * The header of a shelf list of [type] in [fragment]: how many items the shelf lists and their
 * total price, as the last loaded page tells; "filtered" while the search filters differ from the
 * filter helper's defaults. It hides while a load fails.
 */
class ShelfHeaderUIHelper(private val fragment: ShelfFragment, private val type: ShelfRouter.Type) {

    private var binding: StoreShelfHeaderBinding? = null

    private var container: ViewGroup? = null

    private var filterHelper: FilterHelper? = null

    private var filtered = false

    private var lastPage: SellingOrdersResponse.Page? = null

    /** The header's views, made on first use. */
    fun headerBinding(): StoreShelfHeaderBinding =
        binding ?: StoreShelfHeaderBinding.inflate(fragment.layoutInflater).also {
            it.root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            binding = it
        }

    /** Keeps [container], the space above the list, which shows while the header has a summary. */
    fun attach(container: ViewGroup) {
        this.container = container
    }

    /** The search filters come from [helper]; [isStatic] and [origin] name its configuration tab. */
    @Suppress("UNUSED_PARAMETER")
    fun bindFilterHelper(helper: FilterHelper, isStatic: Boolean, origin: FilterOrigin) {
        filterHelper = helper
    }

    /** The search filters changed: the next summary tells whether they narrow the shelf. */
    fun onFiltersChanged() {
        val helper = filterHelper
        filtered = helper != null && helper.getDefaultFilters() != fragment.adapter.filters
    }

    /** A page of the shelf was loaded. */
    fun onResponse(result: OkResult<*>) {
        val page = (result.data as? SellingOrdersResponse)?.page ?: return
        lastPage = page
        show()
    }

    /** The items were shown. */
    fun onLoad() = show()

    /** The list is loading again from its first page. */
    fun onReload() {
        binding?.root?.visibility = View.VISIBLE
    }

    /** Loading failed: the summary hides. */
    fun onLoadFailure() {
        binding?.root?.visibility = View.GONE
        container?.visibility = View.GONE
    }

    /** Shows the summary again, e.g. after the currency or the game changed; [listBinding] is the list's page. */
    fun refresh(listBinding: ListPageBinding?) {
        if (listBinding != null) show()
    }

    /** The list's views are gone. */
    fun onDestroy() {
        binding = null
        container = null
    }

    private fun show() {
        val binding = binding ?: return
        val page = lastPage ?: return
        val value = (page.totalValue ?: "0").formatCurrencyFromDefault
        val textRes = if (filtered) R.string.store_shelf_header_filtered else R.string.store_shelf_header_summary
        binding.summary.text = fragment.getString(textRes, page.totalCount.toString(), value)
        binding.root.visibility = View.VISIBLE
        container?.visibility = View.VISIBLE
    }
}

/** The holder of the shelf's [header] view. */
class ShelfHeaderViewHolder(header: View) : RecyclerView.ViewHolder(header)
