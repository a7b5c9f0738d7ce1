/*
 * Tab click action that selects one tab in a group, recolors all tabs, records whether the buff
 * tab is now active, and restarts the chart loader.
 */
package app.pricehistory

import com.netease.buff.R
import android.widget.TextView
import com.netease.buff.databinding.PriceHistoryBinding
import extensions.color

class TabSelector(
    private val tab: TextView,
    private val fragment: PriceHistoryFragment,
    private val binding: PriceHistoryBinding,
    private val tabs: List<TextView>
) : Function0<Unit> {

    private fun select() {
        // Tapping the tab that is already selected returns here, so no reload happens.
        if (tab.isSelected) return
        tab.isSelected = true
        tab.setTextColor(fragment.color(R.color.text_highlight))
        fragment.buffTabSelected = tab == binding.buffPriceHistory
        for (other in tabs) {
            if (other != tab) {
                other.isSelected = false
                other.setTextColor(fragment.color(R.color.text_secondary))
            }
        }

        fragment.loader.startLoading()
    }

    override fun invoke() {
        select()
    }
}
