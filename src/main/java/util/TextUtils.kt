package util

/** The number in the string, or [default] when it is null or no number. */
fun String?.toDoubleOr(default: Double): Double = this?.trim()?.toDoubleOrNull() ?: default

/** The string compiled as a regular expression with [options], or null if it is not a valid one. */
fun String.toRegexOrNull(vararg options: RegexOption): Regex? =
    try {
        Regex(this, options.toSet())
    } catch (e: IllegalArgumentException) {
        null
    }

/** [pattern] compiled as a regular expression, or null when it is null or not a valid one. */
@JvmName("toRegexOrNullOf")
fun toRegexOrNull(pattern: String?, vararg options: RegexOption): Regex? = pattern?.toRegexOrNull(*options)

/** The width in pixels of the string [resId] at the app's default text size (14sp). */
fun measureTextWidth(resId: Int): Float {
    val resources = appcontext.AppContextHolder.get().resources
    val paint = android.graphics.Paint().apply { textSize = 14 * resources.displayMetrics.scaledDensity }
    return paint.measureText(resources.getString(resId))
}
