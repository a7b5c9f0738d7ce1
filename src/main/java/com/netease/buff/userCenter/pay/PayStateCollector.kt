/*
 * Turns each emitted order state into the split-pay screen's amount view, input view and buttons.
 * emit forwards every value to applyOrderState, which reads the payment fields for the current buy
 * type. It then picks a display branch from the order's status, or uses a no-order layout when the
 * order or its info is missing. Every non-null state also rebinds the order list and ends by
 * showing the more menu.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.userCenter.pay.view.SplitPaymentAmountView
import kotlinx.coroutines.flow.FlowCollector
import com.netease.buff.market.model.PaymentOrder
import paytype.BuyType
import com.netease.buff.R
import extensions.exhaustive
import extensions.gone
import extensions.visible
import com.netease.buff.userCenter.pay.SplitPayViewModel

class PayStateCollector<T>(
    private val activity: SplitPayActivity
) : FlowCollector<SplitPayViewModel.OrderState?> {
    suspend fun applyOrderState(state: SplitPayViewModel.OrderState?) {
        // A null state changes nothing on screen, and the more menu is not shown either.
        if (state == null) return
        val viewModel = activity.viewModel
        val order = state.order
        val data = state.orderInfo
        val preCheck = state.preCheck
        // A missing info payload or order list binds as an empty list.
        val orderList = data?.data?.orders ?: emptyList()
        val moneyToPay = viewModel.moneyToPay
        val payTime = order?.payTime
        // The order list is bound before any branching, so it is refreshed in both the order and
        // no-order paths.
        activity.bindOrderList(orderList)
        if (order != null && data != null) {
            var partOrderId: Long? = null
            var balanceText: String? = null
            var confirmText: String? = null
            // Each buy type expects its own order class. If the cast fails, the three fields stay
            // null and the later views get null texts and a null part id.
            when (viewModel.buyType) {
                BuyType.SINGLE_BUY -> {
                    val billOrder = order as? BillOrder
                    partOrderId = billOrder?.partOrderId
                    balanceText = billOrder?.balanceText
                    confirmText = billOrder?.confirmText
                }
                BuyType.BUY_ORDER -> {
                    val buyOrder = order as? BuyOrder
                    partOrderId = buyOrder?.partOrderId
                    balanceText = buyOrder?.balanceText
                    confirmText = buyOrder?.confirmText
                }
                BuyType.BARGAIN -> {
                    val bargain = order as? Bargain
                    partOrderId = bargain?.partOrderId
                    balanceText = bargain?.balanceText
                    confirmText = bargain?.confirmText
                }
            }
            // Each non-paying status sets paying to false, resets the amount view and hides the
            // input. exhaustive makes the compiler require every state here.
            when (viewModel.orderStatusOf(order)) {
                PaymentOrder.State.PAID -> {
                    viewModel.payingState.update(false)
                    activity.binding.amountView.reset()
                    activity.binding.amountView.showPaid(data.data.paidAmount)
                    activity.binding.inputView.gone()
                }
                PaymentOrder.State.FAILED -> {
                    viewModel.payingState.update(false)
                    activity.binding.amountView.reset()
                    activity.binding.amountView.showFailed(data.data.remainingAmount, balanceText)
                    activity.binding.inputView.gone()
                }
                // Expired orders show a fixed resource string instead of the order's balance text,
                // and they also stop the state button's loading.
                PaymentOrder.State.EXPIRED -> {
                    viewModel.payingState.update(false)
                    activity.binding.amountView.reset()
                    activity.binding.amountView.showFailed(
                        data.data.remainingAmount,
                        activity.getString(R.string.charge_created_expired_balance)
                    )
                    activity.binding.inputView.gone()
                    activity.getStateButton().stopLoading()
                }
                // Orders that are waiting for confirmation also stop the state button's loading
                // and show the confirm text.
                PaymentOrder.State.PAYING_CONFIRMATION -> {
                    viewModel.payingState.update(false)
                    activity.binding.amountView.reset()
                    activity.binding.amountView.showConfirming(data.data.remainingAmount, confirmText)
                    activity.binding.inputView.gone()
                    activity.getStateButton().stopLoading()
                }
                // An unknown status is shown the same way as a failed one.
                PaymentOrder.State.UNKOWNN -> {
                    viewModel.payingState.update(false)
                    activity.binding.amountView.reset()
                    activity.binding.amountView.showFailed(data.data.remainingAmount, balanceText)
                    activity.binding.inputView.gone()
                }
                PaymentOrder.State.PAYING -> {
                    // Only an exact zero takes this branch. For example, with moneyToPay 100 and
                    // remaining 0.0, the view shows 100 as paid. Any non-zero remainder falls
                    // through to the paying layout.
                    if (data.data.remainingAmount == 0.0) {
                        viewModel.payingState.update(false)
                        activity.binding.amountView.reset()
                        activity.binding.amountView.showPaid(moneyToPay)
                        activity.binding.inputView.gone()
                    } else {
                        viewModel.payingState.update(true)
                        // The countdown starts only when the order has a pay time. When it
                        // finishes, the activity cancels the order.
                        if (!payTime.isNullOrBlank()) {
                            activity.binding.amountView.startCountdown(
                                payTime,
                                partOrderId,
                                object : SplitPaymentAmountView.CountdownListener {
                                    override fun onFinish(id: String) {
                                        activity.cancelOrder()
                                    }
                                }
                            )
                        }
                        activity.applyPreCheck(preCheck?.data)
                        // The arguments are the total, the paid part and the remainder. For
                        // example, 100 with 40 paid shows 100, 40 and 60.
                        activity.binding.amountView.showPaying(
                            moneyToPay,
                            data.data.paidAmount,
                            data.data.remainingAmount
                        )
                        activity.binding.inputView.visible()
                        activity.binding.inputView.setRemainingAmount(data.data.remainingAmount)
                    }
                }
            }.exhaustive
        } else {
            // No order yet: the whole amount is still open for input
            viewModel.payingState.update(false)
            activity.binding.amountView.reset()
            // With no order, nothing is paid yet. For example, 100 to pay shows 100, 0 and 100,
            // and the input is limited to 100.
            activity.binding.amountView.showPaying(moneyToPay, 0.0, moneyToPay)
            // The amount view drops any order it held from an earlier state.
            activity.binding.amountView.clearOrder()
            activity.binding.inputView.visible()
            activity.binding.inputView.setRemainingAmount(moneyToPay)
            activity.applyPreCheck(preCheck?.data)
        }
        // The more menu is shown after every non-null state, whichever branch ran.
        activity.showMoreMenu()
    }

    /**
     * Each value the flow collects is handled by applyOrderState.
     */
    override suspend fun emit(value: SplitPayViewModel.OrderState?) {
        applyOrderState(value)
    }
}
