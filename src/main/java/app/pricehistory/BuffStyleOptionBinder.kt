package app.pricehistory

import com.netease.buff.R
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import extensions.color
import extensions.setOnClick
import util.colorOf

/**
 * Binds a row of the style filter popup: a style shows its name, the null row "all"; the current
 * one is marked as selected. A tap selects it, tells the goods page's other tabs, redraws the
 * filter and reloads the chart, then closes the popup.
 */
class BuffStyleOptionBinder(private val fragment: PriceHistoryFragment) :
    Function3<View, PriceHistoryFragment.FilterItem?, PopupWindow, Unit> {

    private fun bind(itemView: View, item: PriceHistoryFragment.FilterItem?, window: PopupWindow) {
        val itemText = itemView as TextView
        val selected = fragment.selectedFilterItem == item
        itemText.text = item?.display ?: fragment.getString(R.string.all)
        itemText.setBackgroundColor(fragment.color(if (selected) R.color.background_selected else R.color.background_normal))
        itemText.setTextColor(itemView.colorOf(if (selected) R.color.text_secondary else R.color.text_primary))
        itemText.setOnClick {
            val old = fragment.selectedFilterItem
            if (old != item) {
                fragment.selectedFilterItem = item
                fragment.notifyFilterChanged(true, old)
                fragment.renderBuffStyleFilter()
                fragment.loader.startLoading()
            }
            window.dismiss()
        }
    }

    override fun invoke(itemView: View, item: PriceHistoryFragment.FilterItem?, window: PopupWindow) {
        bind(itemView, item, window)
    }
}
