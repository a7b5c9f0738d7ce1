package app.pricehistory

import android.widget.CompoundButton
import app.market.request.PriceHistoryRequest

/**
 * Redraws the chart with or without the selling count line when its box is toggled, from the
 * data of the render that set it up.
 */
class SellingCountCheckedListener(
    private val fragment: PriceHistoryFragment,
    private val priceHistory: List<List<Double?>>,
    private val showSellingCount: Boolean,
    private val hasSellingCountPermissions: Boolean,
    private val currencySymbol: String,
    private val priceType: PriceHistoryRequest.Period?
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        fragment.handleSellingCountChecked(priceHistory, showSellingCount, hasSellingCountPermissions, currencySymbol, priceType, button, isChecked)
    }
}
