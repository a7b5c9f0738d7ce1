package trade

import android.content.res.Resources
import app.like.CurrencyFormatter
import com.netease.buff.R
import com.netease.buff.market.model.BillOrder

/** The price text of a rent order's row: the daily price and the number of days. */
object RentDescriptionFormatter {
    /** "price/day × days"; a missing price or day count shows as 0. */
    fun BillOrder.describe(resources: Resources): CharSequence =
        resources.getString(
            R.string.rent_order_description,
            CurrencyFormatter.formatCurrencyFromDefault(rentUnitPrice ?: 0.0),
            rentInDay ?: 0
        )
}
