/*
 * Pairs each split-payable state with its split-pay mode: every subclass fixes one mode and hands
 * its state data to the base, which builds a pay context from it.
 */
package app.trade.state

import payment.PayButtonState
import payment.PayContext
import splitpay.SplitPayMode

sealed class SplitPayState(val mode: SplitPayMode,
                           private val baseStateData: PayStateData) {
    abstract val stateData: PayStateData

    /** The pay context of the payment, with its pay button's state. */
    private val payContext = PayContext(baseStateData)

    /**
     * The context is built once, at construction, from the same object each subclass exposes as
     * stateData.
     */
    fun payButtonState(): PayButtonState = payContext.buttonState()

    data class BargainSplitPayState(override val stateData: BargainState): SplitPayState(SplitPayMode.BARGAIN, stateData)
    data class BuyOrderSplitPayState(override val stateData: BuyOrderState): SplitPayState(SplitPayMode.BUY_ORDER, stateData)
    data class SingleBuySplitPayState(override val stateData: SingleBuyStateData): SplitPayState(SplitPayMode.SINGLE_BUY, stateData)
    data class SingleRentSplitPayState(override val stateData: SingleRentStateData): SplitPayState(SplitPayMode.SINGLE_RENT, stateData)
}
