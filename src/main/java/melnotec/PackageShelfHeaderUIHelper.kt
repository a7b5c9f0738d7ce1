package melnotec

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.like.formatCurrencyFromDefault
import com.netease.buff.R
import com.netease.buff.databinding.ListPageBinding
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.search.searchView.steamAccount.SteamAccountFullWidthView
import com.netease.buff.package_deal.ui.PackageShelfFragment
import listing.ListingEntry

/**
 * The summary above the package shelf of [fragment]: how many packages are listed and their total
 * price, from the last loaded page; and the Steam account switch of its top bar.
 */
class PackageShelfHeaderUIHelper(private val fragment: PackageShelfFragment) {

    private var container: ViewGroup? = null

    private var summaryView: TextView? = null

    private var page: SellingOrdersResponse.Page? = null

    /** The Steam account switch of the shelf's top bar. */
    fun steamAccountView(): SteamAccountFullWidthView? =
        if (fragment.view != null) fragment.topBarView.steamAccountSwitchView else null

    /** Shows the summary in [container], the space above the list. */
    fun attachTo(container: ViewGroup) {
        val view = TextView(container.context).apply {
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        container.removeAllViews()
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        this.container = container
        summaryView = view
        show()
    }

    /** Shows the summary again for the list's page [listBinding]. */
    fun bind(listBinding: ListPageBinding?) {
        if (listBinding != null) show()
    }

    /** A page of the shelf was loaded; [mode] tells what its orders are for. */
    @Suppress("UNUSED_PARAMETER")
    fun update(page: SellingOrdersResponse.Page, mode: ListingEntry.Mode) {
        this.page = page
        show()
    }

    /** The list's views are gone. */
    fun destroy() {
        container = null
        summaryView = null
    }

    private fun show() {
        val view = summaryView ?: return
        val page = page
        if (page == null) {
            container?.visibility = View.GONE
            return
        }
        view.text = fragment.getString(R.string.store_shelf_header_summary, page.totalCount.toString(), (page.totalValue ?: "0").formatCurrencyFromDefault)
        container?.visibility = View.VISIBLE
    }
}
