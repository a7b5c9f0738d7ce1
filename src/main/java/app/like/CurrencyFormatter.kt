/*
 * Formats prices held as whole cents of the default currency, converts them into the user's
 * current currency with the rates in currencyInfo, and builds styled text showing both.
 * currencyInfo is the shared state and is only written on the main thread through updateCurrency,
 * updateFromUser or onUserChanged. updateCurrency can announce a change as a local broadcast whose
 * action is this object's class name; CurrencyChangeReceiver subclasses registered through
 * registerReceiver receive it.
 */
package app.like

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import androidx.core.text.bold
import androidx.core.text.color
import androidx.core.text.scale
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.resources.ColorRes
import appcontext.AppContextHolder
import com.netease.buff.account.model.User
import com.netease.buff.userCenter.model.CurrencyInfo
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import util.appendText
import util.getIntCompat
import util.parseCents
import util.parseDoubleOr
import util.toCents

// Narrow no-break space placed between the currency symbol and the amount
internal const val nbsp = "\u202F"

object CurrencyFormatter {
    private const val YEN_SYMBOL = "\u00A5"

    /**
     * Serves as both the broadcast action and the IntentFilter action, so the sender and the
     * receivers match on it.
     */
    private val CLASS_NAME = CurrencyFormatter::class.java.canonicalName

    /**
     * Read from app resources on first use, not when the object loads.
     */
    private val secondaryColorLazy = lazy { AppContextHolder.get().resources.getIntCompat(ColorRes.secondaryText) }
    val secondaryColor: Int get() = secondaryColorLazy.value

    val yenSymbol: String get() = YEN_SYMBOL

    private val className get() = CLASS_NAME

    fun registerReceiver(receiver: CurrencyChangeReceiver) {
        LocalBroadcastManager.getInstance(AppContextHolder.get()).registerReceiver(receiver, IntentFilter(className))
    }

    fun unregisterReceiver(receiver: CurrencyChangeReceiver) {
        LocalBroadcastManager.getInstance(AppContextHolder.get()).unregisterReceiver(receiver)
    }


    /**
     * Splits the absolute value into whole units and cents and drops trailing zero decimals: 12340
     * gives symbol, space, 123.4; 12305 gives 123.05; 12300 gives 123. A negative amount gets a
     * minus and a narrow no-break space before the symbol, so -150 gives - symbol 1.5.
     */
    fun formatCentsWithSymbol(priceInCents: Long, symbol: String): String {
        return when {
            priceInCents == 0L -> "${symbol}${nbsp}0"
            else -> {
                val absCents = abs(priceInCents)
                val whole = absCents / 100
                val cents = absCents % 100
                val formattedPrice = when {
                    cents == 0L -> "${symbol}${nbsp}$whole"
                    cents % 10 == 0L -> "${symbol}${nbsp}$whole.${cents / 10}"
                    cents < 10L -> "${symbol}${nbsp}$whole.0$cents"
                    else -> "${symbol}${nbsp}$whole.$cents"
                }
                if (priceInCents > 0) formattedPrice else "-$nbsp$formattedPrice"
            }
        }
    }

    /**
     * Same digits as formatCentsWithSymbol but without a symbol, and the minus sits right before
     * the number, so -5 gives -0.05.
     */
    fun formatCents(priceInCents: Long): String {
        return when {
            priceInCents == 0L -> "0"
            else -> {
                val absCents = abs(priceInCents)
                val whole = absCents / 100
                val cents = absCents % 100
                val formattedPrice = when {
                    cents == 0L -> "$whole"
                    cents % 10 == 0L -> "$whole.${cents / 10}"
                    cents < 10L -> "$whole.0$cents"
                    else -> "$whole.$cents"
                }
                if (priceInCents > 0) formattedPrice else "-$formattedPrice"
            }
        }
    }

    /** [price] as a plain number, without a currency symbol: 0.01 gives "0.01". */
    fun format(price: Double): String = formatCents(price.toCents())

    fun formatDefaultPrice(price: Double): String {
        return formatCentsWithSymbol(price.toCents(), yenSymbol)
    }

    fun formatDefaultPriceString(price: String): String {
        // Divides by the exchange rate, the inverse of convertPrice, so a price in the user's
        // currency comes back as a default-currency number without a symbol; at rate 0.5, "10"
        // gives 20.
        return formatCents((price.parseDoubleOr(0.0) / currencyInfo.exchangeRate).toCents())
    }

    fun formatPriceStringAsCurrency(price: String): String {
        // In the default currency the text is returned untouched; otherwise it is read as cents,
        // converted and formatted without a symbol.
        if (currencyInfo.code == CurrencyInfo.defaultCurrencyCode()) {
            return price
        } else {
            return formatCents(convertPrice(price.parseCents(), currencyInfo.exchangeRate))
        }
    }

    /** [formatDualCurrency] of a price given as text; text that is no number shows as 0. */
    fun formatDualCurrencyString(price: String): CharSequence = formatDualCurrency(price.toDoubleOrNull() ?: 0.0)

    fun formatDualCurrency(
        priceDefault: Double,
        defaultBold: Boolean = false,
        defaultColor: Int? = null,
        divider: String = " ",
        scale: Float = 0.83f,
        secondaryColor: Int = CurrencyFormatter.secondaryColor,
    ): CharSequence {
        return formatDualCurrencyCents(priceDefault.toCents(), defaultBold, defaultColor, divider, scale, secondaryColor)
    }

    /** [formatDualCurrency] with the default currency's price in [color]. */
    fun formatDualCurrency(priceDefault: Double, color: Int): CharSequence = formatDualCurrency(priceDefault, defaultColor = color)

    fun formatDualCurrencyCents(
        priceDefaultCents: Long,
        defaultBold: Boolean = false,
        defaultColor: Int? = null,
        divider: String = " ",
        scale: Float = 0.83f,
        secondaryColor: Int = CurrencyFormatter.secondaryColor,
    ): CharSequence {
        // The left part always uses YEN_SYMBOL at the default price; the right part converts the
        // same cents with currencyInfo's rate and symbol.
        val defaultCurrency = formatCentsWithSymbol(priceDefaultCents, YEN_SYMBOL)
        val currency = formatCurrencyCents(priceDefaultCents)

        return SpannableStringBuilder().apply {
            if (defaultBold) {
                bold {
                    if (defaultColor == null) {
                        appendText(defaultCurrency)
                    } else {
                        color(defaultColor) {
                            appendText(defaultCurrency)
                        }
                    }
                }
            } else {
                if (defaultColor == null) {
                    appendText(defaultCurrency)
                } else {
                    color(defaultColor) {
                        appendText(defaultCurrency)
                    }
                }
            }

            // Equal strings, as with the same symbol and a rate that keeps the cents, show only
            // the left part. Otherwise 12345 cents at rate 0.14 with symbol $ give YEN_SYMBOL
            // 123.45, the divider, then ($ 17.28), scaled and in secondaryColor.
            if (defaultCurrency != currency) {
                appendText(divider)
                scale(scale) {
                    color(secondaryColor) {
                        appendText("($currency)")
                    }
                }
            }
        }
    }

    /**
     * Rounds the converted cents but keeps any nonzero price nonzero: 1 cent at rate 0.14 gives
     * 0.14, rounds to 0 and is raised to 1, and -1 likewise stays -1.
     */
    fun convertPrice(priceDefaultCents: Long, exchangeRate: Double): Long {
        return when {
            priceDefaultCents == 0L -> 0L
            priceDefaultCents > 0L -> max(1L, (priceDefaultCents * exchangeRate).roundToLong())
            else -> min(-1L, (priceDefaultCents * exchangeRate).roundToLong())
        }
    }

    fun formatConvertedPrice(priceDefaultCents: Long, exchangeRate: Double, currencySymbol: String): String {
        return formatCentsWithSymbol(convertPrice(priceDefaultCents, exchangeRate), currencySymbol)
    }

    fun formatCurrencyFromDefault(price: Double): String {
        return formatCurrencyCents(price.toCents())
    }

    fun formatCurrencyString(price: String): String {
        val currencyInfo = currencyInfo
        // In the default currency the text follows the symbol as given, without reparsing.
        if (currencyInfo.code == CurrencyInfo.defaultCurrencyCode()) {
            return "${currencyInfo.symbol}$nbsp$price"
        } else {
            return formatCurrencyFromDefault(price.parseDoubleOr(0.0))
        }
    }

    fun formatCurrencyCents(priceCents: Long): String {
        val currencyInfo = currencyInfo
        return formatConvertedPrice(priceCents, currencyInfo.exchangeRate, currencyInfo.symbol)
    }

    fun formatUsdCents(priceUsdCents: Long): String {
        val currencyInfo = currencyInfo
        return formatConvertedPrice(priceUsdCents, currencyInfo.usdExchangeRate, currencyInfo.symbol)
    }

    /**
     * Starts at the default currency; only this object can replace it, and every replacement below
     * runs on the main thread.
     */
    var currencyInfo: CurrencyInfo = CurrencyInfo.defaultCurrency()
        private set

    fun onUserChanged(user: User?) {
        if (user == null) {
            runOnMainThread {
                currencyInfo = CurrencyInfo.defaultCurrency()
            }
        } else {
            // Identity check: a user's currency is applied only while currencyInfo is still the
            // exact object CurrencyInfo.defaultCurrency() returns, so a currency set earlier is
            // kept; this path never broadcasts.
            if (currencyInfo !== CurrencyInfo.defaultCurrency()) {
                return
            }
            updateFromUser(user, false)
        }
    }

    fun updateCurrency(currencyInfo: CurrencyInfo, notify: Boolean) {
        // An equal CurrencyInfo changes nothing and sends no broadcast.
        if (currencyInfo == CurrencyFormatter.currencyInfo) {
            return
        }
        // Off the main thread the write is only posted, so currencyInfo may still hold the old
        // value when this returns, while the broadcast below goes out at once.
        runOnMainThread {
            CurrencyFormatter.currencyInfo = currencyInfo
        }
        if (notify) {
            LocalBroadcastManager.getInstance(AppContextHolder.get()).sendBroadcast(Intent(className))
        }
    }

    fun updateFromUser(user: User?, notify: Boolean = true) {
        if (user == null) {
            runOnMainThread {
                currencyInfo = CurrencyInfo.defaultCurrency()
            }
        } else {
            // Any missing currency field on the user returns from updateFromUser without changing
            // anything; a null user resets to the default without a broadcast, even when notify is
            // true.
            updateCurrency(
                CurrencyInfo(
                    user.currencySymbol ?: return,
                    user.currencyName ?: return,
                    user.currencyDisplayName ?: return,
                    user.currencyCnyRate ?: return,
                    user.currencyUsdRate ?: return,
                ),
                notify
            )
        }
    }

    fun runOnMainThread(action: () -> Unit) {
        // On the main looper the action runs before this returns; from any other thread it is
        // posted and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            action.invoke()
        } else {
            Handler(Looper.getMainLooper()).post {
                action()
            }
        }
    }

    abstract class CurrencyChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null context or intent, or any other action, is ignored.
            if (context != null && intent != null && intent.action == className) {
                onCurrencyChanged()
            }
        }

        abstract fun onCurrencyChanged()
    }
}
