package app.common

import android.content.res.Resources
import app.like.formatCurrencyFromDefaultString
import com.netease.buff.R

/** The rent terms of a sell order as one line of text. */
object RentFormatter {

    /**
     * "price / day  min-max days": [unitPrice] (in the default currency) per day, then the range of
     * days from [minDays] to [maxDays] (one number when they are equal).
     */
    fun formatRentInfo(res: Resources, unitPrice: String, minDays: Int, maxDays: Int): String {
        val days = if (minDays == maxDays) "$maxDays" else "$minDays-$maxDays"
        return res.getString(R.string.lease_price_per_day, unitPrice.formatCurrencyFromDefaultString()) +
            "  " + res.getString(R.string.lease_days_range, days)
    }
}
