/*
 * Holds regex-based price, rate and percent patterns: up to nine integer digits and two decimals,
 * and rates from 0 to 1 with up to four decimals.
 */
package ui.dialog

import android.text.InputFilter
import app.inputfilter.RangeInputFilter

object PriceInputFilter {
    val priceInputPattern = RangeInputFilter(Regex("^[0-9]{0,9}(\\.[0-9]{0,2})?$"))
    val priceInputPatternAlt = RangeInputFilter(Regex("^[0-9]{0,9}(\\.[0-9]{0,2})?$"))
    val shortPricePattern: Regex by lazy { Regex("^[0-9]{0,5}(\\.[0-9]{0,2})?$") }
    @JvmField
    val inputFilter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (source.isNullOrEmpty()) {
            if (dest.isNullOrEmpty()) "" else ""
        } else {
            val result = dest!!.replaceRange(dstart, dend, source.subSequence(start, end))
            if (this.shortPricePattern.matches(result)) source else ""
        }
    }
    @JvmField
    val rateInputPattern = RangeInputFilter(Regex("(^0(\\.[0-9]{0,4})?\$|^1(\\.0{0,4})?$)"))
    val percentInputPattern = RangeInputFilter(Regex("^[0-9]{0,9}(\\.[0-9]{0,2})?$"))
}
