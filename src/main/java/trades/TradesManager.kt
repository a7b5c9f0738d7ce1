package trades

import billorder.OrderGroup
import billorder.OrderGroupSource
import com.netease.buff.tradeCenter.model.Trade
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The logged-in user's pending Steam trades, as the trades drawer shows them.
 */
object TradesManager {

    private val processed = ConcurrentHashMap<String, Unit>()

    @Volatile
    private var trades: List<Trade> = emptyList()

    private val receivers = CopyOnWriteArrayList<StatusReceiver>()

    /** Told when the trades were loaded again or a load of them failed. */
    abstract class StatusReceiver {
        /** The trades were loaded or changed; [trades] returns them. */
        open fun onLoaded() {}

        /** Loading the trades failed with [message]. */
        open fun onFailed(message: String) {}
    }

    fun register(receiver: StatusReceiver) {
        if (!receivers.contains(receiver)) receivers.add(receiver)
    }

    fun unregister(receiver: StatusReceiver) {
        receivers.remove(receiver)
    }

    /** The trades loaded last. */
    fun trades(): List<Trade> = trades

    /** The trades the user already acted on in the drawer, by trade group id. */
    fun processedTrades(): MutableMap<String, Unit> = processed

    /** Replaces the trades with [trades], loaded from the server, and tells the receivers. */
    fun updateTrades(trades: List<Trade>) {
        this.trades = trades.toList()
        receivers.forEach { it.onLoaded() }
    }

    /** Tells the receivers that loading the trades failed with [message]. */
    fun onLoadFailed(message: String) {
        receivers.forEach { it.onFailed(message) }
    }

    /** Adds [trade], just created for a delivery, to the trades (replacing one of the same id). */
    fun onTradeCreated(trade: Trade) {
        updateTrades(trades.filter { it.id != trade.id } + trade)
    }

    /** Drops the trades that are no longer valid (the header's clear button) and tells the receivers. */
    fun publishTradeState() {
        updateTrades(trades.filter { typeOf(it) != OrderGroupSource.Type.INVALID })
    }

    /** The number of trades the user sends items in. */
    fun getDeliverCount(): Int = trades.count { typeOf(it) == OrderGroupSource.Type.DELIVERY }

    /** The number of trades the user accepts items in. */
    fun getRetrievalCount(): Int = trades.count { typeOf(it) == OrderGroupSource.Type.RETRIEVAL }

    /**
     * The rows of the trades drawer: per kind (delivery, retrieval, invalid) its header, then its
     * trades, under a header of the user's Steam account when they come from several accounts.
     */
    fun orderGroups(): List<OrderGroup> {
        val sources = trades.map { OrderGroupSource.AcceptTrade(it, typeOf(it)) }
        val multipleAccounts = sources.mapNotNull { it.trade.userSteamId }.distinct().size > 1
        val rows = mutableListOf<OrderGroup>()
        val kinds = listOf(
            OrderGroupSource.Type.DELIVERY to OrderGroup.OrderGroupKind.delivery,
            OrderGroupSource.Type.RETRIEVAL to OrderGroup.OrderGroupKind.retrieval,
            OrderGroupSource.Type.INVALID to OrderGroup.OrderGroupKind.invalid
        )
        for ((type, kind) in kinds) {
            val ofType = sources.filter { it.type == type }
            if (ofType.isEmpty()) continue
            rows += kind
            ofType.groupBy { it.trade.userSteamId }.forEach { (steamId, group) ->
                if (multipleAccounts && steamId != null) {
                    rows += OrderGroup.SteamAccountHeader(steamId, null, "${kind.id}:$steamId")
                }
                group.mapTo(rows) { OrderGroup.Data(it) }
            }
        }
        return rows
    }

    /** Whether the user sends ([OrderGroupSource.Type.DELIVERY]) or accepts the items of [trade]; invalid once it is no longer active. */
    private fun typeOf(trade: Trade): OrderGroupSource.Type = when {
        !trade.isActive -> OrderGroupSource.Type.INVALID
        trade.type == Trade.TradeType.DEPOSIT.value || trade.type == Trade.TradeType.P2P_TRADE_DELIVERY.value -> OrderGroupSource.Type.DELIVERY
        else -> OrderGroupSource.Type.RETRIEVAL
    }

    /** Forgets the trades of the user who logged out or switched. */
    fun clearAll() {
        processed.clear()
        trades = emptyList()
    }
}
