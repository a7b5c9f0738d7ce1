package app.listing.sell

import extensions.toPriceString as formatNumber
import java.util.Locale

object PercentFormatter {
    fun Double.formatPercentageString(): String {
        return formatNumber() + "%"
    }

    fun Double.formatPercentageValue(): String {
        // The ROOT locale keeps "." as the separator, which the ".0" check relies on.
        var string = String.format(Locale.ROOT, "%.1f", this)
        // For example, 12.0 gives "12", 12.34 gives "12.3", and 12.96 rounds to "13.0" then
        // becomes "13".
        if (string.endsWith(".0")) {
            string = string.substring(0, string.length - 2)
        }
        return string
    }

    /** [value] as a percentage with one decimal at most, e.g. -12.5 gives "-12.5%". */
    fun format(value: Double): String = value.formatPercentageValue() + "%"

    /** [value] as the percentage field takes it, without the sign "%". */
    fun formatForInput(value: Double): String? = value.formatPercentageValue()
}
