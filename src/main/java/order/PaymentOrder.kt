package order

/**
 * The order that a split payment pays in parts, as its page follows it: [query] asks the server for
 * the order's parts and tells the state of the latest.
 */
class PaymentOrder(private val orderId: String, private val partStates: suspend () -> List<String>?) {

    /** The states of a payment, as the pay orders report them. */
    typealias Status = com.netease.buff.market.model.PaymentOrder.State

    class QueryResult(private val status: Status) {
        fun status(): Status = status
    }

    fun orderId(): String = orderId

    /** The state of the latest part (a part still being paid wins); null when the server did not answer. */
    suspend fun query(): QueryResult? {
        val states = partStates() ?: return null
        return QueryResult(if (PAYING in states) Status.PAYING else statusOf(states.firstOrNull()))
    }

    companion object {
        /** The state string that the split-pay order info gives a part being paid. */
        const val PAYING = "PAYING"

        /** The status of a part in the state [state] of the split-pay order info. */
        fun statusOf(state: String?): Status = when (state) {
            PAYING -> Status.PAYING
            "PAYING_CONFIRMATION" -> Status.PAYING_CONFIRMATION
            "PAY_SUCCESS" -> Status.PAID
            "PAY_FAILED", "FAILED" -> Status.FAILED
            "EXPIRED", "CLOSED" -> Status.EXPIRED
            else -> Status.UNKOWNN
        }
    }
}
