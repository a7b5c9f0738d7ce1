/*
 * Static helpers for logarithms in any base and for rounding floating values to integers, with NaN
 * rejected by IllegalArgumentException.
 */
package app.mathutil

import kotlin.math.ln

object MathUtils : MathBase() {

    @JvmStatic
    fun logBase(x: Double, base: Double): Double {
        // Uses the change-of-base rule. For example, logBase(8.0, 2.0) = ln 8 / ln 2 = 3.0.
        return if (base <= 0 || base == 1.0) Double.NaN
        else ln(x) / ln(base)
    }

    @JvmStatic
    fun roundDoubleToInt(value: Double): Int {
        if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
        // Out-of-range values are clamped, so 3e9 gives Int.MAX_VALUE. Otherwise halves round up,
        // so 2.5 gives 3 and -2.5 gives -2.
        return when {
            value > Int.MAX_VALUE -> Int.MAX_VALUE
            value < Int.MIN_VALUE -> Int.MIN_VALUE
            else -> Math.round(value).toInt()
        }
    }

    @JvmStatic
    fun roundFloatToInt(value: Float): Int {
        if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
        return Math.round(value)
    }

    @JvmStatic
    fun roundDoubleToLong(value: Double): Long {
        if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
        return Math.round(value)
    }
}
