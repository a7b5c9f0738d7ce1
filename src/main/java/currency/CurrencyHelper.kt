package currency

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.like.CurrencyFormatter

/**
 * Price texts in the user's currency for spans and labels.
 */
object CurrencyHelper {

    /** [price], a default-currency price string, in the user's currency and in [color]. */
    fun formatCurrency(price: String, color: Int): CharSequence {
        val text = CurrencyFormatter.formatCurrencyString(price)
        return SpannableString(text).apply {
            setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** [price], in the default currency, in both the default and the user's currency, the default one in [color]. */
    fun priceFormat(price: Double, color: Int): CharSequence = CurrencyFormatter.formatDualCurrency(price, color)
}
