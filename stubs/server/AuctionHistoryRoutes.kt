/*
 * Stand-in for the app's API server: the user's auction history, built from the auction zone's
 * auctions (AuctionZoneRoutes) and the bids made on them: the auctions the user bid on that still
 * run and those that ended (`/api/market/auction/buying_history/{on_sale,ended}`), and the user's
 * own auctions (`/api/market/auction/selling_history`).
 */
package server

import java.math.BigDecimal
import java.util.WeakHashMap

/** The bids made on one server's auctions, in the order they came. */
class AuctionBids {
    /** [userId]'s offer of [price] on the auction of sell order [auctionId], at [createdAt] (seconds). */
    class Bid(val auctionId: String, val userId: String, val price: String, val createdAt: Long)

    val bids = mutableListOf<Bid>()
}

private val bidStates = WeakHashMap<ServerState, AuctionBids>()

val ServerState.auctionBids: AuctionBids
    get() = synchronized(bidStates) { bidStates.getOrPut(this) { AuctionBids() } }

/** [user] bids [price] on [auction]: the auction counts the bid and keeps the highest price. */
fun ServerState.addBid(auction: AuctionState.Auction, user: ServerState.User, price: String,
                       createdAt: Long = minOf(ServerState.now(), auction.endsAt - 1)): AuctionBids.Bid {
    auction.bids += 1
    if (auction.maxBid == null || BigDecimal(price) > BigDecimal(auction.maxBid)) auction.maxBid = price
    return AuctionBids.Bid(auction.order.id, user.id, price, createdAt).also { auctionBids.bids += it }
}

object AuctionHistoryRoutes {

    fun installAuctionHistory(table: RouteTable) {
        // Auctions the user bid on and that still run, last bid first.
        table.get("/api/market/auction/buying_history/on_sale", signedIn { call, state, user ->
            page(call, state, user, bidOn(state, user).filter { !ended(it) }.sortedByDescending { lastBid(state, it, user.id)?.createdAt })
        })
        // Auctions the user bid on that ended, the latest end first.
        table.get("/api/market/auction/buying_history/ended", signedIn { call, state, user ->
            page(call, state, user, bidOn(state, user).filter { ended(it) }.sortedByDescending { it.endsAt })
        })
        // The user's own auctions, newest first.
        table.get("/api/market/auction/selling_history", signedIn { call, state, user ->
            page(call, state, null, state.auctionZone.auctions.values.filter { it.order.sellerId == user.id }.sortedByDescending { it.order.createdAt })
        })
    }

    private fun ended(auction: AuctionState.Auction) = auction.endsAt <= ServerState.now() || auction.order.state != ServerState.STATE_ON_SALE

    private fun bidOn(state: ServerState, user: ServerState.User): List<AuctionState.Auction> {
        val ids = state.auctionBids.bids.filter { it.userId == user.id }.map { it.auctionId }.toSet()
        return state.auctionZone.auctions.values.filter { it.order.id in ids }
    }

    private fun lastBid(state: ServerState, auction: AuctionState.Auction, userId: String) =
        state.auctionBids.bids.lastOrNull { it.auctionId == auction.order.id && it.userId == userId }

    /** The bid that leads [auction]: the first of the highest ones. */
    private fun leadingBid(state: ServerState, auction: AuctionState.Auction) =
        state.auctionBids.bids.filter { it.auctionId == auction.order.id }.maxWithOrNull(
            compareBy<AuctionBids.Bid> { BigDecimal(it.price) }.thenByDescending { it.createdAt })

    /**
     * A page of auctions as sell orders with their auction fields; for a [bidder], with the
     * `buyer` part telling how the bidder's highest bid stands.
     */
    private fun page(call: Call, state: ServerState, bidder: ServerState.User?, auctions: List<AuctionState.Auction>): Answer {
        val pageNum = call.intParam("page_num", 1)
        val pageSize = call.intParam("page_size", 20)
        @Suppress("UNCHECKED_CAST")
        val shown = Shapes.page(auctions, pageNum, pageSize) { it }["items"] as List<AuctionState.Auction>
        val orders = shown.map { it.order }
        return Answers.ok(Shapes.page(auctions, pageNum, pageSize, mapOf(
            "goods_infos" to orders.map { it.goodsId }.distinct().mapNotNull { state.goods[it] }.associate { it.id to Shapes.goodsSummary(state, it) },
            "user_infos" to orders.map { it.sellerId }.distinct().mapNotNull { state.users[it] }.associate { it.id to ZoneRoutes.basicUser(it) },
        )) { auction -> order(state, auction, bidder) })
    }

    private fun order(state: ServerState, auction: AuctionState.Auction, bidder: ServerState.User?): Map<String, Any?> {
        val now = ServerState.now()
        val running = !ended(auction)
        val sold = !running && auction.bids > 0
        val auctionState = when { running -> "pending"; sold -> "success"; else -> "fail" }
        val leading = leadingBid(state, auction)
        val buyer = bidder?.let { user ->
            val own = state.auctionBids.bids.filter { it.auctionId == auction.order.id && it.userId == user.id }
                .maxByOrNull { BigDecimal(it.price) } ?: return@let null
            val isLeading = leading?.userId == user.id
            val (bidState, text) = when {
                running && isLeading -> "created_leading" to "Leading"
                running -> "created_out" to "Outbid"
                isLeading -> "success" to "Won"
                else -> "fail" to "Outbid"
            }
            linkedMapOf(
                "state" to bidState, "is_self" to true, "is_leading" to isLeading, "price" to own.price,
                "created_at" to own.createdAt, "state_text" to text, "state_color" to if (isLeading) "success" else "default",
            )
        }
        return Shapes.sellOrder(state, auction.order) + linkedMapOf(
            "price" to (auction.maxBid ?: auction.order.price),
            "starting_price" to auction.order.price,
            "max_bid_price" to auction.maxBid,
            "bid_count" to auction.bids,
            "end_time" to (auction.endsAt - now).coerceAtLeast(0),
            "auction_state" to auctionState,
            "state_text" to when { running -> "Bidding"; sold -> "Sold"; else -> "Ended without bids" },
            "state_color" to if (sold) "success" else "default",
            "selling_status" to when { running -> "On auction"; sold -> "Sold"; else -> "Unsold" },
            "buyer" to buyer,
        )
    }
}
