/*
 * Serves as the PayController for the split-pay screen. createPayOrder does not call any network
 * code itself. It launches a coroutine in the shared status scope, which applies the chosen pay
 * method, remark, order tag and balance flag to the screen state and closes the pay page.
 * isLoading reports the loading state of the done button.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.network.response.SplitPayPreCheckResponse
import com.netease.ps.sly.candy.view.ProgressButton
import paycontrol.PayCloseListener
import paycontrol.PayController
import paystate.PaymentStatus
import paystate.SplitPayRequest
import util.safeLaunch

class PayButtonCallback(
    private val status: PaymentStatus,
    private val preCheck: SplitPayPreCheckResponse.Data,
    private val onPayMethodChecked: (PayMethodInfo?) -> Unit,
    private val onPayMethodSelected: (PayMethodInfo?) -> Unit,
    private val activity: SplitPayActivity
) : PayController {
    override fun createPayOrder(
        currentAmount: String,
        payMethodId: String,
        remark: String?,
        payButton: ProgressButton,
        payPageContract: PayCloseListener,
        orderTag: String?,
        useBalance: Boolean
    ) {
        // Every step runs inside this launch, so createPayOrder returns before any of them happen.
        status.scope.safeLaunch {
            // The method is matched by id against the pre-check list. If no method matches, null
            // is passed to both callbacks.
            val selected = preCheck.payMethods.firstOrNull { it.id == payMethodId }
            onPayMethodChecked(selected)
            onPayMethodSelected(selected)
            // The remark is stored only when the current request is a SplitPayRequest. Other
            // request types ignore it.
            if (activity.viewModel.payRequest is SplitPayRequest) {
                (activity.viewModel.payRequest as? SplitPayRequest)?.setRemark(remark)
            }
            status.updateOrderTag(orderTag)
            payPageContract.close()
            // The balance flag is updated last, after the pay page has been closed.
            status.updateUseBalance(useBalance)
        }
    }

    override fun isLoading(): Boolean = status.doneButtonState.isLoading
}
