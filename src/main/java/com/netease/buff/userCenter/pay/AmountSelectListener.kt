/*
 * Whenever the split-payment amount view reports a selection, this cancels the activity's order
 * and ignores the selected id.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.userCenter.pay.view.SplitPaymentAmountView

class AmountSelectListener(private val activity: SplitPayActivity) : SplitPaymentAmountView.OnAmountSelectedListener {
    override fun onAmountSelected(id: String) {
        SplitPayActivity.cancelOrderOf(activity)
    }
}
