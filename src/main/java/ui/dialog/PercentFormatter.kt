/*
 * Formats a nullable fraction as a locale percentage with at most two decimals; null stays null.
 */
package ui.dialog

import java.text.NumberFormat

object PercentFormatter {
    private val percentFormat = NumberFormat.getPercentInstance()

    fun format(value: Double?): String? {
        return value?.let { this.percentFormat.run {
            this.maximumFractionDigits = 2
            this.format(it)
        }
        }
    }
}
