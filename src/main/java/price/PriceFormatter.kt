package price

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.like.CurrencyFormatter
import com.netease.buff.userCenter.model.CurrencyInfo
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Price texts for lists, totals and requests, over [CurrencyFormatter]. Prices in cents (Long)
 * and in units (Double) are in the default currency unless a name says otherwise.
 */
object PriceFormatter {

    private fun Double.toCents(): Long = (this * 100).roundToLong()

    private fun colored(text: String, color: Int): CharSequence =
        SpannableString(text).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    /** The currency the user shows prices in. */
    val currency: CurrencyInfo get() = CurrencyFormatter.currencyInfo

    fun currencySymbol(): String = currency.symbol

    /** [price] as a plain number with at most two decimals, e.g. 12.5 gives "12.5" (as sent to the server). */
    fun format(price: Double): String = CurrencyFormatter.formatCents(price.toCents())

    /** [priceCents] with the default currency's symbol, e.g. 1250 gives "¥ 12.5". */
    fun format(priceCents: Long): String = CurrencyFormatter.formatCentsWithSymbol(priceCents, CurrencyFormatter.yenSymbol)

    /** [priceCents] with the default currency's symbol, in [color]. */
    fun format(priceCents: Long, color: Int): CharSequence = colored(format(priceCents), color)

    fun formatPrice(priceCents: Long): String = format(priceCents)

    fun formatPrice(price: Double): String = format(price.toCents())

    fun formatPriceSpanned(price: Double, color: Int): CharSequence = colored(formatPrice(price), color)

    /** Cents already in the currency named [currencyCode], with that currency's symbol when it is the user's. */
    fun formatWithCurrency(priceCents: Long, currencyCode: String): String {
        val info = currency
        val symbol = if (info.code == currencyCode) info.symbol else currencyCode
        return CurrencyFormatter.formatCentsWithSymbol(priceCents, symbol)
    }

    /** Default-currency cents in the currency of [exchangeRate]. */
    fun convertToCurrency(priceCents: Long, exchangeRate: Double): Long = CurrencyFormatter.convertPrice(priceCents, exchangeRate)

    /** A default-currency price text in the user's currency, with its symbol. */
    fun convertPrice(priceText: String): String =
        CurrencyFormatter.formatCurrencyCents((priceText.toDoubleOrNull() ?: 0.0).toCents())

    /** A price difference with its sign, e.g. "1.5" gives "+ ¥ 1.5" and "-1.5" gives "- ¥ 1.5". */
    fun formatDiff(diffText: String): String {
        val cents = (diffText.toDoubleOrNull() ?: 0.0).toCents()
        val text = CurrencyFormatter.formatCentsWithSymbol(abs(cents), CurrencyFormatter.yenSymbol)
        return if (cents < 0) "-\u00A0$text" else "+\u00A0$text"
    }

    /** A Steam price in USD cents, in the user's currency. */
    fun formatSteamPrice(priceUsdCents: Long): String = CurrencyFormatter.formatUsdCents(priceUsdCents)

    /** The total value of items on sale, in the user's currency. */
    fun formatSellingValue(totalCents: Long): String = CurrencyFormatter.formatCurrencyCents(totalCents)

    /** The total value of items out for rent, in the user's currency. */
    fun formatLeaseValue(total: Double): String = CurrencyFormatter.formatCurrencyFromDefault(total)
}
