package rent

import android.content.res.Resources
import app.like.formatCurrencyFromDefaultString
import com.netease.buff.R

/** Rent prices as the lists show them. */
object RentPrices {

    /** "price / day" of a daily rent of [unitPrice] (in the default currency). */
    fun formatRentPrice(res: Resources, unitPrice: String): String =
        res.getString(R.string.lease_price_per_day, unitPrice.formatCurrencyFromDefaultString())
}
