/*
 * Keeps a running count and cent total for a selection. It writes them into the root text through
 * the deleteSelection string when onReload2 is called.
 */
package app.summary

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.like.CurrencyFormatter
import app.paging.PagingLifecycle
import com.netease.buff.R
import util.getString

/**
 * Counters change silently; the view only shows them after onReload2 runs.
 */
internal class SummaryViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView), PagingLifecycle {

    private var count = 0
    private var totalCents = 0L

    fun setTotals(newCount: Int, newTotalCents: Long) {
        count = newCount; totalCents = newTotalCents
    }

    /**
     * Removes one item and its amount. For example, setTotals(3, 1500) then removeItem(500) makes
     * the next onReload2 show 2 and 1000 cents formatted.
     */
    fun removeItem(totalAmountCents: Long) {
        count--; totalCents -= totalAmountCents
    }

    override fun onReload2() {
        // rootView must be an AppCompatTextView. The cast throws otherwise, and it smart-casts
        // rootView for the next line.
        rootView as AppCompatTextView
        rootView.text = getString(R.string.deleteSelection, count, CurrencyFormatter.formatCurrencyCents(totalCents))
    }
}
