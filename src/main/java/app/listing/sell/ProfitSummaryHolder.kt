/*
 * Binds the profit summary row. The constructor sets the fixed colours, icon and titles once per
 * holder. bindSummary recalculates the summary through the view model before reading its profit
 * part, and shows dashes in all three fields when no data is available.
 */
package app.listing.sell

import sell.ListingViewModel
import com.netease.buff.R
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import androidx.core.text.inSpans
import androidx.recyclerview.widget.RecyclerView
import app.like.formatDefaultCurrency
import com.netease.buff.databinding.SummaryBinding
import extensions.appendSpanned
import utils.res
import utils.resFormatted
import extensions.resolveColor

class ProfitSummaryHolder(private val binding: SummaryBinding, private val viewModel: ListingViewModel) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.root.setBackgroundColor(resolveColor(R.attr.colorAccessibility))
        binding.icon.setImageResource(R.drawable.ic_dashboard_sc)
        binding.title.text = res(R.string.sell_2_profit_summary_1)
        binding.subtitle.text = res(R.string.sell_2_profit_summary_2)

        binding.amount.setTextColor(resolveColor(R.attr.colorAlerting))
        binding.count.setTextColor(resolveColor(R.attr.colorAlerting))
    }

    fun bindSummary() {
        // Recomputes the summary in flat mode on every bind, so the row reflects the current
        // items.
        viewModel.updateSummary(false)

        // Safe call followed by a plain let: it is null when either the state value or its profit
        // summary is null.
        viewModel.summaryState.value?.profitSummary().let {
            if (it == null) {
                binding.amount.text = "-"
                binding.count.text = "-"
                binding.detail.text = "-"
            } else {
                // The total is followed by the after-fee note at two thirds of the text size.
                binding.amount.text = SpannableStringBuilder().apply {
                    appendSpanned(formatDefaultCurrency(it.total()))
                    inSpans(RelativeSizeSpan(0.67f)) {
                        appendSpanned(res(R.string.sell_2_after_fee))
                    }
                }
                binding.count.text = it.count().toString()
                binding.detail.text = resFormatted(R.string.sell_2_summary_value, formatDefaultCurrency(it.summaryValue()))
            }
        }
    }
}
