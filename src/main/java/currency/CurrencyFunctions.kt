package currency

import app.like.CurrencyFormatter

/** The default-currency price shown in the user's currency, with its symbol. */
fun Double.formatCurrency(): String = CurrencyFormatter.formatCurrencyFromDefault(this)

/** [price], in the default currency, shown in the user's currency. */
@JvmName("formatCurrencyOfDouble")
fun formatCurrency(price: Double): String = CurrencyFormatter.formatCurrencyFromDefault(price)

/** [price], a default-currency price string, shown in the user's currency. */
fun formatCurrency(price: String): String = CurrencyFormatter.formatCurrencyString(price)

/** This default-currency price string shown in the user's currency. */
fun String.asCurrency(): String = CurrencyFormatter.formatCurrencyString(this)

/** This default-currency price string shown in both the default and the user's currency. */
fun String.asDualCurrency(): CharSequence = CurrencyFormatter.formatDualCurrencyString(this)
