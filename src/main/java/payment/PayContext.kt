package payment

import app.pay.PayLifeHost
import app.trade.state.PayStateData
import qe.AppSession

/**
 * A split payment's pay flow ([host]) with what its page attaches: the screen the flow runs on, the
 * pay button, the part requested and the button's state.
 */
class PayContext(private val stateData: PayStateData) {
    private var payButtonHolder: PayButtonHolder? = null
    private var paymentRequest: PaymentRequest? = null
    private var buttonState: PayButtonState = IdleButtonState(this)

    /** The flow's dialogs and steps run on [host] from now on. */
    fun setHost(host: PayLifeHost) {
        stateData.basicData.lifeHost = host
    }

    fun host(): PayStateData = stateData

    fun setPayButtonHolder(holder: PayButtonHolder) {
        payButtonHolder = holder
    }

    fun payButtonHolder(): PayButtonHolder? = payButtonHolder

    fun setPaymentRequest(request: PaymentRequest) {
        paymentRequest = request
    }

    fun paymentRequest(): PaymentRequest? = paymentRequest

    fun buttonState(): PayButtonState = buttonState

    fun moveTo(state: PayButtonState) {
        buttonState = state
    }

    /** The wallet balance the flow's pre-check reported ("0" without one). */
    fun balance(): String = stateData.basicData.preCheckData?.payMethods?.firstNotNullOfOrNull { it.balance } ?: "0"

    fun price(): Double = stateData.basicData.price.toDouble()

    /** True once the order is created and parts of it are being paid. */
    fun splitPaying(): Boolean = stateData.basicData.priceInfo != null

    /** The signed-in user's phone number, or null when none is bound. */
    fun phoneNumber(): String? = AppSession.currentUser()?.mobile?.takeIf { it.isNotEmpty() }
}
