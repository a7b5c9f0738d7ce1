/*
 * Runs as a no-argument callback after a payment succeeds. It shows a success toast and refreshes
 * the order. If the refreshed status is PAID, it finishes the pay flow. In either case it then
 * refreshes the pre-check and binds the result to the input view.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PaymentOrder
import com.netease.buff.userCenter.pay.PayRequestType
import ref.ActivityRef
import com.netease.buff.R
import util.findBaseActivity

class PaySuccessAction(
    private val activity: SplitPayActivity
) : () -> Unit {
    private fun onPaySuccess() {
        activity.toast(activity.getString(R.string.charge_paying_view_result_success_hint), false)
        // The status check and the pre-check refresh both run only after this refresh calls back.
        activity.viewModel.refreshOrder {
            if (activity.viewModel.orderStatus == PaymentOrder.State.PAID) {
                val baseActivity = findBaseActivity(activity.splitPayState.payFlow.host.context)
                // The host's activity reference is updated only when a base activity is found. The
                // flow finishes either way.
                if (baseActivity != null) {
                    activity.splitPayState.payFlow.host.setActivityRef(ActivityRef.of(baseActivity))
                }
                activity.splitPayState.payFlow.finish(PayRequestType.PAID)
            }
            // This runs even after the flow has finished with PAID. Errors show as a toast, and
            // success rebinds the input view.
            activity.viewModel.refreshPreCheck(
                onError = {
                    activity.toast(it.message, false)
                },
                onSuccess = { data ->
                    activity.binding.inputView.bindPreCheck(data.data)
                }
            )
        }
    }

    /**
     * Each invocation starts a new toast and a new order refresh.
     */
    override fun invoke() {
        onPaySuccess()
    }
}
