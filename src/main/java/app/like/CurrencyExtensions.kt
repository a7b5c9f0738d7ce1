/*
 * Extension properties that hand Double, Long and String prices to CurrencyFormatter, plus a
 * helper that shows an input's price, converted into the user's currency, as a hint.
 */
package app.like

import android.annotation.SuppressLint
import android.text.Editable
import android.widget.TextView
import com.netease.buff.userCenter.model.CurrencyInfo
import extensions.hide
import util.parseCents
import util.parseDoubleOr
import extensions.show

val Double.formatCurrencyFromDefault: String
    get() = CurrencyFormatter.formatCurrencyFromDefault(this)

val String.formatCurrencyFromDefault: String
    get() = CurrencyFormatter.formatCurrencyString(this)

val Long.formatCurrencyFromDefaultCents: String
    get() = CurrencyFormatter.formatCurrencyCents(this)

val Double.formatDefaultCurrency: String
    get() = CurrencyFormatter.formatDefaultPrice(this)

/**
 * Puts the default symbol in front of the text as given, with no parsing or rounding.
 */
val String.formatDefaultCurrency: String
    get() = "${CurrencyFormatter.yenSymbol}${nbsp}${this}"

val Double.formatDualCurrenciesFromDefault: CharSequence
    get() = CurrencyFormatter.formatDualCurrency(this)

val String.formatDualCurrenciesFromDefault: CharSequence
    get() = CurrencyFormatter.formatDualCurrencyCents(this.parseCents())

@SuppressLint("SetTextI18n")
fun TextView.bindConvertedPriceHint(inputEditable: Editable?) {
    val priceDouble = inputEditable.toString().parseDoubleOr(0.0)
    // The hint hides when the user's currency is the default one or the input reads as 0.0;
    // otherwise it shows the converted amount in parentheses.
    if (CurrencyFormatter.currencyInfo.code != CurrencyInfo.defaultCurrencyCode() && priceDouble != 0.0) {
        this.show()
        text = "(${priceDouble.formatCurrencyFromDefault})"
    } else {
        this.hide()
    }
}
