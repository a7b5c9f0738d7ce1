package records

import com.netease.buff.market.model.BillOrder
import storerequests.DeliveryResponse

/**
 * What the app knows of the account's deliveries while it runs: the orders waiting for delivery
 * (by user) and the trades of the last deliveries sent.
 */
object DeliveryRecords {
    private val pendingByUser = mutableMapOf<String, List<String>>()
    private val delivered = mutableMapOf<String, String?>()

    /** Keeps the ids of [orders] as the orders of [userId] waiting for delivery; no user keeps nothing. */
    @Synchronized
    fun updatePending(orders: List<BillOrder>, userId: String?) {
        userId ?: return
        pendingByUser[userId] = orders.map { it.id }
    }

    /** The ids of the orders of [userId] waiting for delivery, as last fetched. */
    @Synchronized
    fun pending(userId: String): List<String> = pendingByUser[userId].orEmpty()

    /** Keeps each delivered order with the trade it was sent in, and drops it from the pending ones. */
    @Synchronized
    fun recordDelivered(data: DeliveryResponse.Data) {
        val ids = data.assets.mapNotNull { asset -> asset.billOrderId?.also { delivered[it] = asset.tradeId } }.toSet()
        for ((user, pending) in pendingByUser.toMap()) {
            pendingByUser[user] = pending.filterNot { it in ids }
        }
    }

    /** The trade a delivered order was sent in, when known. */
    @Synchronized
    fun tradeOf(billOrderId: String): String? = delivered[billOrderId]
}
