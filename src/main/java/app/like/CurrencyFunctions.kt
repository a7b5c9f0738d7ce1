package app.like

import util.parseCents

/*
 * Function forms of the price formatting in CurrencyExtensions, for the callers that call them
 * (`price.formatDefaultCurrency()`, `formatDefaultCurrencyString(price)`).
 */

/** The price string in the default currency: the yen symbol prefixed, with no parsing. */
fun String.formatDefaultCurrencyString(): String = "${CurrencyFormatter.yenSymbol}$nbsp$this"

/** The price in the default currency (see [String.formatDefaultCurrencyString]). */
fun Double.formatDefaultCurrencyString(): String = CurrencyFormatter.formatDefaultPrice(this)

/** [price] in the default currency (see [String.formatDefaultCurrencyString]). */
@JvmName("formatDefaultCurrencyStringOfString")
fun formatDefaultCurrencyString(price: String): String = price.formatDefaultCurrencyString()

/** The price with the default currency's symbol. */
@JvmName("formatDefaultCurrencyStringOf")
fun formatDefaultCurrencyString(price: Double): String = price.formatDefaultCurrencyString()

/** The default-currency price string converted to, and shown in, the user's currency. */
fun String.formatCurrencyFromDefaultString(): String = CurrencyFormatter.formatCurrencyString(this)

/** [price], a default-currency price string, shown in the user's currency. */
@JvmName("formatCurrencyFromDefaultStringOfString")
fun formatCurrencyFromDefaultString(price: String): String = CurrencyFormatter.formatCurrencyString(price)

/** The price in the default currency, with its symbol. */
fun Double.formatDefaultCurrency(): String = CurrencyFormatter.formatDefaultPrice(this)

/** The price string in the default currency: the yen symbol prefixed, with no parsing. */
fun String.formatDefaultCurrency(): String = formatDefaultCurrencyString()

/** [price] in the default currency, with its symbol. */
@JvmName("formatDefaultCurrencyOfDouble")
fun formatDefaultCurrency(price: Double): String = CurrencyFormatter.formatDefaultPrice(price)

/** [price] in the default currency: the yen symbol prefixed, with no parsing. */
@JvmName("formatDefaultCurrencyOfString")
fun formatDefaultCurrency(price: String): String = price.formatDefaultCurrencyString()

/** The default-currency price followed, when it differs, by the price in the user's currency. */
fun String.formatDualCurrenciesFromDefaultString(): CharSequence = CurrencyFormatter.formatDualCurrencyCents(parseCents())

/** [price] in both currencies (see [String.formatDualCurrenciesFromDefaultString]). */
@JvmName("formatDualCurrenciesFromDefaultStringOfString")
fun formatDualCurrenciesFromDefaultString(price: String): CharSequence = price.formatDualCurrenciesFromDefaultString()

/** The price in both currencies (see [String.formatDualCurrenciesFromDefaultString]). */
fun Double.formatDualCurrenciesFromDefault(): CharSequence = CurrencyFormatter.formatDualCurrency(this)

/** The price string in both currencies (see [String.formatDualCurrenciesFromDefaultString]). */
fun String.formatDualCurrenciesFromDefault(): CharSequence = formatDualCurrenciesFromDefaultString()

/** [price] in both currencies (see [String.formatDualCurrenciesFromDefaultString]). */
@JvmName("formatDualCurrenciesFromDefaultOfDouble")
fun formatDualCurrenciesFromDefault(price: Double): CharSequence = CurrencyFormatter.formatDualCurrency(price)

/** [price], a default-currency price string, in both currencies. */
@JvmName("formatDualCurrenciesFromDefaultOfString")
fun formatDualCurrenciesFromDefault(price: String): CharSequence = price.formatDualCurrenciesFromDefaultString()

/** The default-currency amount in cents shown in the user's currency. */
fun Long.formatCurrencyFromDefaultCents(): String = CurrencyFormatter.formatCurrencyCents(this)

/** The default-currency price shown in the user's currency. */
fun Double.formatCurrencyFromDefault(): String = CurrencyFormatter.formatCurrencyFromDefault(this)

/** The default-currency price string shown in the user's currency. */
fun String.formatCurrencyFromDefault(): String = CurrencyFormatter.formatCurrencyString(this)
