/*
 * Binds one price-type row in a popup: the row shows the period's label, uses the selected colors
 * when the period equals the fragment's current price type, and on click stores that period,
 * restarts the loader and dismisses the popup.
 */
package app.pricehistory

import app.market.request.PriceHistoryRequest
import com.netease.buff.R
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import extensions.color
import util.colorOf
import extensions.setOnClick

class OptionBinder(private val fragment: PriceHistoryFragment) : Function3<View, PriceHistoryRequest.Period, PopupWindow, Unit> {

    private fun bind(itemView: View, period: PriceHistoryRequest.Period, window: PopupWindow) {
        // Item views must be TextViews, since this cast throws otherwise.
        val itemText = itemView as TextView
        itemText.text = fragment.getString(period.getTextRes())
        itemText.setBackgroundColor(
            fragment.color(if (fragment.buffPriceType == period) R.color.background_selected else R.color.background_normal)
        )
        itemText.setTextColor(
            itemView.colorOf(if (fragment.buffPriceType == period) R.color.text_secondary else R.color.text_primary)
        )

        itemText.setOnClick {
            fragment.buffPriceType = period
            // Picking the period that is already active still restarts the load.
            fragment.loader.startLoading()
            window.dismiss()
        }
    }

    override fun invoke(itemView: View, period: PriceHistoryRequest.Period, window: PopupWindow) {
        bind(itemView, period, window)
    }
}
