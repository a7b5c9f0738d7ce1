package pay

import app.pay.TradePage
import listener.TradeOfferListener
import payflow.PayStep

/**
 * The trade offers of the bill orders [billOrderIds] of one Steam account ([steamId]) in [game],
 * for [payflow.PayFlow] to send or to ask the seller for.
 *
 * @property source the screen the request starts from
 * @property listenerHandle told how the flow went
 */
class PayRequest(
    val source: TradePage,
    val game: String,
    val billOrderIds: List<String>,
    val assetIds: List<String>,
    val remark: String?,
    val listenerHandle: TradeOfferListener.Handle?,
    val forceRefresh: Boolean,
    val steamId: String
) {
    /** The bill order the request was started from, if any. */
    var originBillOrderId: String? = null

    /** Whether the request was started by the app rather than by the user. */
    var autoTriggered: Boolean = false

    /** Whether the request is one of several made together. */
    var isBatch: Boolean = false

    /** Whether orders in other states were picked along with these. */
    var hasOrdersInOtherStates: Boolean = false

    /** The step the flow takes after the current one; null when none is set. */
    var nextStep: PayStep? = null

    /** The run of the flow this request is in; null before the flow starts. */
    var session: Session? = null

    /** The steps a run of the flow has taken. */
    class Session {
        val steps = ArrayList<PayStep>()

        /** Forgets the steps taken, for the request to start over. */
        fun reset() {
            steps.clear()
        }
    }
}
