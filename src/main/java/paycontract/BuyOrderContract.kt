package paycontract

import app.trade.state.BuyOrderStateData

/** What the buy-order page hears back from the buy-order pay flow. */
interface BuyOrderContract {
    /** Asked before the pay order is created; false stops the flow without a request. */
    fun beforeCreatePayOrder(stateData: BuyOrderStateData): Boolean

    /** The user dismissed the prompt that changing the price is cooling down. */
    fun onCoolingDownAction()

    /** Changing the price failed with [message]. */
    fun onChangePriceFailed(message: String)

    /** The buy order [buyOrderId] has been created (and paid). */
    fun onSuccess(buyOrderId: String)

    /** The flow ended without an order: the screen takes its inputs back. */
    fun reset() {}
}
