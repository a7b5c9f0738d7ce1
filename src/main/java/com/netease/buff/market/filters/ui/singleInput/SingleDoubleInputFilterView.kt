/*
 * Numeric filter view for decimal values: the text is multiplied by ten to the filter's decimal
 * places and truncated to an Int, then checked or clamped against min and max limits scaled the
 * same way.
 */
package com.netease.buff.market.filters.ui.singleInput

import android.content.Context
import android.util.AttributeSet
import app.search.filter.FilterChoiceListener
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.search.filter.SingleInputFilter
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.pow

class SingleDoubleInputFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  AbstractSingleNumberInputFilterView(context, attrs, defStyleAttr) {
  /**
   * Ten to the power of the filter's decimal places; it stays 1.0 until setupView runs.
   */
  private var valueScale = 1.0
  private var decimalFormat: DecimalFormat? = null
  private lateinit var inputLimit: IntRange

  override fun isValidInput(inputValue: String): Boolean {
    // Empty or non-numeric text counts as valid; with 2 decimals, "3.456" becomes 345.6 and
    // truncates to 345 before the range check.
    val value = inputValue.toDoubleOrNull()?.let { it * valueScale }?.toInt()
    return value == null || value in inputLimit
  }

  /**
   * With 2 decimal places and limits 1..10000, "0.005" becomes 0 and is corrected to "0.01". "150"
   * is corrected to "100".
   */
  override fun clampInput(inputValue: String): String? {
    val value = inputValue.toDoubleOrNull()?.let { it * valueScale }?.toInt()
    val correctedInput = when {
      (value != null && value < inputLimit.first) -> {
        (inputLimit.first / valueScale).let { decimalFormat?.format(it) ?: it.toString() }
      }

      (value != null && value > inputLimit.last) -> {
        (inputLimit.last / valueScale).let { decimalFormat?.format(it) ?: it.toString() }
      }

      else -> {
        null
      }
    }
    return correctedInput
  }

  override fun setupView(activity: BuffActivity, filterPageInfo: SingleInputFilter, contract: FilterChoiceListener) {
    super.setupView(activity, filterPageInfo, contract)
    valueScale = 10.0.pow(filterPageInfo.getDecimalPlaces())
    // The pattern is "#", then "." and one "#" per decimal place, e.g. "#.##" for 2, so clamped
    // bounds show at most that many decimals; Locale.US keeps "." as the separator.
    val decimalFormatBuilder = StringBuilder("#").apply {
      if (filterPageInfo.getDecimalPlaces() > 0) {
        append('.')
      }
      for (i in 0 until filterPageInfo.getDecimalPlaces()) {
        append('#')
      }
    }.toString()
    decimalFormat = DecimalFormat(decimalFormatBuilder, DecimalFormatSymbols(Locale.US))
    // Limits are scaled like the input, so min 0.01 and max 100 with 2 decimals give the range
    // 1..10000.
    inputLimit = IntRange((filterPageInfo.minLimit.toDouble() * valueScale).toInt(), (filterPageInfo.maxLimit.toDouble() * valueScale).toInt())
  }
}
