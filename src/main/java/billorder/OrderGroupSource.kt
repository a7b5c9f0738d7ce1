package billorder

import com.netease.buff.market.model.BillOrder
import com.netease.buff.tradeCenter.model.Trade

/**
 * Where a group of the trade center comes from: the user's bill orders that a trade offer is sent
 * for ([BillOrders]), or a Steam trade offer made of assets that the user accepts ([Assets]).
 * [type] tells whether the group delivers, retrieves, or is no longer valid.
 */
sealed class OrderGroupSource {
    abstract val id: String
    abstract val type: Type

    /** The group an action on this source is started from, handed to the pay flow with it. */
    val origin: OrderGroupSource
        get() = this

    enum class Type {
        DELIVERY,
        RETRIEVAL,
        INVALID
    }

    /** Groups made of bill orders. */
    sealed class BillOrders : OrderGroupSource() {
        abstract fun orders(): List<BillOrder>
    }

    /** Bill orders whose items go out in one trade offer the user sends. */
    open class DeliverySendTrade(
        override val id: String,
        override val type: Type,
        val orders: List<BillOrder>
    ) : BillOrders() {
        override fun orders(): List<BillOrder> = orders
    }

    /** A trade offer sent for one bill order alone. */
    class SingleOrder(private val order: BillOrder, type: Type) : DeliverySendTrade(order.id, type, listOf(order)) {
        fun order(): BillOrder = order
    }

    /** Groups made of the assets of a trade offer. */
    sealed class Assets : OrderGroupSource() {
        abstract fun assetGroup(): Trade
    }

    /** A trade offer the user is asked to accept; its assets and trade partner come from [trade]. */
    class AcceptTrade(val trade: Trade, override val type: Type) : Assets() {
        override val id: String
            get() = trade.id

        override fun assetGroup(): Trade = trade

        /** The offer whose partner (the other Steam account) is shown to the user. */
        fun partner(): Trade = trade
    }
}
