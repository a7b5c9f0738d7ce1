/*
 * Shows a contract's up and down vote counts side by side in two TextViews of equal width.
 * updateState rewrites both counts and bolds the one that matches the user's own vote. contractId
 * records which contract the shown counts belong to, and only updateState sets it.
 */
package com.netease.buff.tradeUpContract.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.buff.R
import tradeupmodel.ContractUpType
import ui.dialog.HighlightTextFormatter

/** The votes on a contract: how many up and down, the user's own vote in bold. */
class ContractUpAndDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val upView = TextView(context)
    private val downView = TextView(context)

    /** The contract the votes are of. */
    var contractId: String? = null
        private set

    init {
        orientation = HORIZONTAL
        // A width of 0 with weight 1 for each view splits the row evenly between the two counts.
        addView(upView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(downView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun updateState(contractId: String, upType: ContractUpType, upCount: Long, downCount: Long) {
        this.contractId = contractId
        upView.text = context.getString(R.string.contract_detail_up_count, HighlightTextFormatter.formatCount(upCount))
        downView.text = context.getString(R.string.contract_detail_down_count, HighlightTextFormatter.formatCount(downCount))
        // When upType is neither UP nor DOWN, both counts stay normal. The null typeface keeps the
        // default family and only sets the style.
        upView.setTypeface(null, if (upType == ContractUpType.UP) Typeface.BOLD else Typeface.NORMAL)
        downView.setTypeface(null, if (upType == ContractUpType.DOWN) Typeface.BOLD else Typeface.NORMAL)
    }
}
