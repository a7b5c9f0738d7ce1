package checkout

import app.trade.contract.SplitPayContract
import app.trade.state.PayStep
import app.trade.state.SplitPayInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.launch
import pay.internal.PayImpl
import payment.DoneButtonState
import payment.IdleButtonState
import payment.LoadingButtonState
import payment.PayButtonState
import payment.PayContext
import payment.PayRequestType
import payment.PaymentRequest
import payment.ProcessingButtonState

/**
 * Runs the steps of a split payment that the split-pay page requests: the part of its pay context's
 * [PaymentRequest] goes through the pay flow, whose answers move the pay button's state and reach
 * the request's [PayMethodCallback].
 */
object PaymentRepository {

    /** Starts the step [type] for the request held by the pay context of [state]; nothing without a request. */
    fun request(type: PayRequestType, state: PayButtonState) {
        val context = state.payContext()
        val request = context.paymentRequest() ?: return
        val stateData = context.host()
        context.moveTo(LoadingButtonState(context))
        stateData.basicData.splitPayInfo = SplitPayInfo(contractOf(context, request), request.amount, request.payMethod)
        stateData.basicData.scope.launch {
            PayImpl.continuePayFlow(PayStep.valueOf(type.name), stateData)
        }
    }

    private fun contractOf(context: PayContext, request: PaymentRequest) = object : SplitPayContract {
        override fun onPayOrderCreated(orderId: String, price: String) {
            context.moveTo(ProcessingButtonState(context))
            request.callback.startPolling(orderId, null)
        }

        override fun onPartPaid() {
            context.moveTo(DoneButtonState(context))
            request.callback.onPaidOrder()
        }

        override fun onFailed() {
            context.moveTo(IdleButtonState(context))
            request.callback.refreshPayment()
        }

        override fun openHistory() {
            val closeListener = context.payButtonHolder()?.closeListener() ?: return
            val basicData = context.host().basicData
            (closeListener.getContext() as? ActivityLaunchable)?.let { basicData.priceInfo?.onLaunch(it, basicData.gameId) }
            closeListener.close()
        }
    }
}
