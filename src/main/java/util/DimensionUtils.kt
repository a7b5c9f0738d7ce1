package util

import android.content.res.Resources
import extensions.toPriceString
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/** Number helpers for sizes and money amounts, in the static form some callers use. */
object DimensionUtils {

    /** The amount in cents (hundredths), rounded. */
    fun toCents(amount: Double): Long = (amount * 100).roundToLong()

    /** The amount in cents (hundredths), rounded. */
    fun cents(amount: Double): Long = toCents(amount)

    /** The amount in whole cents (hundredths), rounded. */
    fun roundCents(amount: Double): Long = toCents(amount)

    /** The value rounded to the nearest whole number. */
    fun roundToLong(value: Double): Long = value.roundToLong()

    /** A size in pixels rounded to whole pixels. */
    fun roundToPx(px: Float): Int = px.roundToInt()

    /** The value rounded to the nearest whole number. */
    fun round(value: Float): Int = value.roundToInt()

    /** The number as plain text: at most two decimals, no trailing zeros. */
    fun formatNumber(value: Double): String = value.toPriceString()

    /** [dp] density-independent pixels in whole pixels. */
    fun dp(res: Resources, dp: Int): Int = (dp * res.displayMetrics.density + 0.5f).toInt()

    /** Remaining [millis] as a countdown text, "hh:mm:ss". */
    fun toCountdown(millis: Long): String = ui.dialog.HighlightTextFormatter.formatCountdown(millis)

    /** [a] divided by [b], rounded up (for positive values). */
    fun ceilDiv(a: Long, b: Long): Long = (a + b - 1) / b
}
