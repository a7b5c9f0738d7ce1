package common

import android.content.res.Resources
import android.widget.TextView
import app.like.formatDefaultCurrency
import com.netease.buff.R

/** The texts of an item offered for rent. */
object LeaseTextFormatter {

    /**
     * Shows the price of a day of rent, [rentText], in [priceView] and the days it can be rented
     * for, [durationText], in [daysView]. [durationDays] and [rentDays] are the longest and the
     * shortest rent; with no day to rent, [daysView] hides.
     */
    fun format(priceView: TextView, daysView: TextView, resources: Resources, durationText: String, durationDays: Int, rentDays: Int, rentText: String) {
        priceView.text = resources.getString(R.string.lease_price_per_day, rentText.formatDefaultCurrency())
        daysView.text = resources.getString(R.string.lease_days_range, durationText)
        daysView.visibility = if (durationDays <= 0 || rentDays > durationDays) android.view.View.GONE else android.view.View.VISIBLE
    }
}
