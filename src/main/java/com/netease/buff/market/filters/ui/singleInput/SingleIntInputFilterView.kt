/*
 * Numeric filter view for whole numbers: the text is parsed as an Int and checked or clamped
 * against the filter's min and max limits.
 */
package com.netease.buff.market.filters.ui.singleInput

import android.content.Context
import android.util.AttributeSet
import app.search.filter.FilterChoiceListener
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.search.filter.SingleInputFilter

class SingleIntInputFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  AbstractSingleNumberInputFilterView(context, attrs, defStyleAttr) {
  private lateinit var inputLimit: IntRange

  override fun isValidInput(inputValue: String): Boolean {
    // Empty or non-integer text, including numbers too large for an Int, parses to null and counts
    // as valid.
    val value = inputValue.toIntOrNull()
    return value == null || value in inputLimit
  }

  override fun clampInput(inputValue: String): String? {
    // A value below the range yields the minimum and one above it yields the maximum, e.g. with
    // 1..100, "0" becomes "1" and "250" becomes "100"; null keeps the text.
    val value = inputValue.toIntOrNull()
    val correctedInput = when {
      (value != null && value < inputLimit.first) -> {
        inputLimit.first.toString()
      }

      (value != null && value > inputLimit.last) -> {
        inputLimit.last.toString()
      }

      else -> {
        null
      }
    }
    return correctedInput
  }

  override fun setupView(activity: BuffActivity, filterPageInfo: SingleInputFilter, contract: FilterChoiceListener) {
    super.setupView(activity, filterPageInfo, contract)
    // Both bounds are inclusive, matching the in checks above.
    inputLimit = IntRange(filterPageInfo.minLimit.toInt(), filterPageInfo.maxLimit.toInt())
  }
}
