package app.pricehistory

import com.netease.buff.R
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.buff.market_goods.network.response.PriceHistoryFiltersResponse
import extensions.color
import extensions.setOnClick
import util.colorOf

/**
 * Binds a row of the time range popup. A range shows its text, the current one marked as
 * selected; a tap picks it (see [OptionClickAction]). The trailing null row shows the hint of
 * [data]; a tap on it opens the membership benefits (see [BenefitsAction]).
 */
class TimeRangeOptionBinder(
    private val data: PriceHistoryFiltersResponse.Data,
    private val fragment: PriceHistoryFragment
) : Function3<View, PriceHistoryFiltersResponse.Option?, PopupWindow, Unit> {

    private fun bind(itemView: View, option: PriceHistoryFiltersResponse.Option?, window: PopupWindow) {
        val itemText = itemView as TextView
        if (option == null) {
            itemText.text = data.hint
            itemText.setBackgroundColor(fragment.color(R.color.background_normal))
            itemText.setTextColor(itemView.colorOf(R.color.text_secondary))
            itemText.setOnClick(BenefitsAction(itemView, fragment, window))
            return
        }
        val selected = fragment.timeRange == option.value
        itemText.text = option.text
        itemText.setBackgroundColor(fragment.color(if (selected) R.color.background_selected else R.color.background_normal))
        itemText.setTextColor(itemView.colorOf(if (selected) R.color.text_secondary else R.color.text_primary))
        itemText.setOnClick(OptionClickAction(itemView, option, fragment, window))
    }

    override fun invoke(itemView: View, option: PriceHistoryFiltersResponse.Option?, window: PopupWindow) {
        bind(itemView, option, window)
    }
}
