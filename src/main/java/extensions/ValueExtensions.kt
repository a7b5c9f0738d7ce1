package extensions

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import java.math.BigDecimal

/** Marks a `when` used as a statement as exhaustive: the compiler then requires every branch. */
val <T> T.exhaustive: T
    get() = this

/** The number in the string, or [default] when it is null or no number. */
fun String?.toDoubleOrDefault(default: Double): Double = this?.trim()?.toDoubleOrNull() ?: default

/** The number in the string, or [default] (0) when it is null or no number. */
fun String?.toDoubleSafe(default: Double = 0.0): Double = toDoubleOrDefault(default)

/** The colour of a `#RRGGBB` / `#AARRGGBB` string (the `#` may be left out), or null if it is none. */
fun String.parseColorOrNull(): Int? {
    val text = trim()
    if (text.isEmpty()) return null
    return try {
        Color.parseColor(if (text.startsWith("#")) text else "#$text")
    } catch (e: IllegalArgumentException) {
        null
    }
}

/** The colour of [colorHex] (see [String.parseColorOrNull]), or null. */
@JvmName("parseColorHexOrNull")
fun parseColorOrNull(colorHex: String?): Int? = colorHex?.parseColorOrNull()

/** A copy of the drawable tinted with [color]. */
fun Drawable.tint(color: Int): Drawable {
    val wrapped = DrawableCompat.wrap(mutate())
    DrawableCompat.setTint(wrapped, color)
    return wrapped
}

/** The price with at most two decimals and no trailing zeros, e.g. 12.5 -> "12.5", 3.0 -> "3". */
fun Double.toPriceString(): String =
    BigDecimal.valueOf(this).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

/** The price rounded as [Double.toPriceString] rounds it (to cents), e.g. 12.345 -> 12.35. */
fun Double.roundPrice(): Double = toPriceString().toDouble()

/** The price string normalised like [Double.toPriceString]; unparsable text stays as it is. */
fun String.toPriceString(): String = toDoubleOrNull()?.toPriceString() ?: this

/** The price as plain text for display or a request: at most two decimals, no trailing zeros. */
fun Double.formatPrice(): String = toPriceString()

/** The price string normalised like [Double.formatPrice]; unparsable text stays as it is. */
fun String.formatPrice(): String = toPriceString()

/** [price] as plain text (see [Double.formatPrice]). */
@JvmName("formatPriceOfDouble")
fun formatPrice(price: Double): String = price.toPriceString()

/** [price] normalised as plain text (see [Double.formatPrice]). */
@JvmName("formatPriceOfString")
fun formatPrice(price: String): String = price.toPriceString()

/** The price in the string as a number; null, blank or unparsable text counts as 0. */
fun String?.toPriceValue(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

/** Marks a `when` used as a statement as exhaustive (call form of [exhaustive]). */
fun <T> T.exhaustive(): T = this
