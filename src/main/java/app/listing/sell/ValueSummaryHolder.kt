/*
 * Binds the value summary row in the same way as the profit row, with its own icon, colours and
 * titles. It formats amounts in two currencies starting from the default one and reads the value
 * part of the summary. Missing state or missing value data shows dashes.
 */
package app.listing.sell

import sell.ListingViewModel
import com.netease.buff.R
import androidx.recyclerview.widget.RecyclerView
import app.like.formatDualCurrenciesFromDefault
import com.netease.buff.databinding.SummaryBinding
import utils.res
import utils.resFormatted
import extensions.resolveColor

class ValueSummaryHolder(private val binding: SummaryBinding, private val viewModel: ListingViewModel) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.icon.setImageResource(R.drawable.ic_points_sc)
        binding.root.setBackgroundColor(resolveColor(R.attr.colorFocused))
        binding.title.text = res(R.string.sell_2_value_summary_1)
        binding.subtitle.text = res(R.string.sell_2_value_summary_2)

        binding.amount.setTextColor(resolveColor(R.attr.colorSecondary))
        binding.count.setTextColor(resolveColor(R.attr.colorSecondary))
    }

    fun bindSummary() {
        // Recomputes the flat-mode summary before reading it, so each bind shows the current
        // totals.
        viewModel.updateSummary(false)

        // Safe call followed by a plain let: it is null when either the state value or its value
        // summary is null.
        viewModel.summaryState.value?.valueSummary().let {
            if (it == null) {
                binding.amount.text = "-"
                binding.count.text = "-"
                binding.detail.text = "-"
            } else {
                binding.amount.text = formatDualCurrenciesFromDefault(it.total())
                binding.count.text = it.count().toString()
                binding.detail.text = resFormatted(R.string.sell_2_value_summary_value, formatDualCurrenciesFromDefault(it.summaryValue()))
            }
        }
    }
}
