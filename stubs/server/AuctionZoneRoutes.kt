/*
 * Stand-in for the app's API server: the market's auction zone, whose tabs list the auctions on
 * sale that end soonest, draw the most bids, started last, or that the user follows
 * (`/api/market/auction/sell_order/{to_end,hottest,newest,bookmark}`).
 */
package server

import java.util.WeakHashMap

/** The auctions of one server, and the ones each user follows. */
class AuctionState {
    /**
     * An auction of [order]'s item, open until [endsAt]; [bids] offers so far, the highest [maxBid];
     * a bid above the starting price is a whole number of [bidStep]s above it; a bidder first pays
     * the [deposit]; [buyoutPrice], when set, ends it at once. [sellerDeposit]: what the seller paid
     * to put it on through `/api/market/auction/create` (AuctionListingRoutes).
     */
    class Auction(val order: ServerState.SellOrder, val endsAt: Long, var bids: Int = 0, var maxBid: String? = null,
                  var bidStep: String = "1.00", var deposit: String = "5.00", var buyoutPrice: String? = null,
                  val sellerDeposit: String? = null)

    /** The auctions on the server (sell order id to auction): the one list the zone, the shelf and the listing routes use. */
    val auctions = LinkedHashMap<String, Auction>()

    /** The auctions each user follows (user id to sell order ids). */
    val followed = LinkedHashMap<String, MutableSet<String>>()
}

private val auctionStates = WeakHashMap<ServerState, AuctionState>()

val ServerState.auctionZone: AuctionState
    get() = synchronized(auctionStates) { auctionStates.getOrPut(this) { AuctionState() } }

/** Puts [goods] of [seller] up for auction from [startingPrice], ending in [endsInSeconds]. */
fun ServerState.addAuction(goods: ServerState.Goods, seller: ServerState.User, startingPrice: String, endsInSeconds: Long,
                           createdAt: Long = ServerState.now()): AuctionState.Auction {
    val order = ServerState.SellOrder(newId("AU"), goods.id, seller.id, startingPrice, newId("A"), createdAt = createdAt)
    return AuctionState.Auction(order, ServerState.now() + endsInSeconds).also { auctionZone.auctions[order.id] = it }
}

object AuctionZoneRoutes {

    fun installAuctionZone(table: RouteTable) {
        table.get("/api/market/auction/sell_order/to_end") { call, state ->
            page(call, state, open(call, state).sortedBy { it.endsAt })
        }
        table.get("/api/market/auction/sell_order/hottest") { call, state ->
            page(call, state, open(call, state).sortedByDescending { it.bids })
        }
        table.get("/api/market/auction/sell_order/newest") { call, state ->
            page(call, state, open(call, state).sortedByDescending { it.order.createdAt })
        }
        table.get("/api/market/auction/sell_order/bookmark", signedIn { call, state, user ->
            val followed = state.auctionZone.followed[user.id].orEmpty()
            page(call, state, open(call, state).filter { it.order.id in followed }.sortedBy { it.endsAt })
        })
    }

    /** The game's auctions still open, matching the search text. */
    private fun open(call: Call, state: ServerState): List<AuctionState.Auction> {
        val game = call.param("game") ?: "csgo"
        val search = call.param("search")?.trim()
        val now = ServerState.now()
        return state.auctionZone.auctions.values.filter { auction ->
            val goods = state.goods[auction.order.goodsId]
            goods?.game == game && auction.endsAt > now && auction.order.state == ServerState.STATE_ON_SALE &&
                (search.isNullOrEmpty() || goods.name.contains(search, ignoreCase = true))
        }
    }

    /** A page of auctions, as sell orders with their bidding fields, with the goods and sellers they name. */
    private fun page(call: Call, state: ServerState, auctions: List<AuctionState.Auction>): Answer {
        val pageNum = call.intParam("page_num", 1)
        val pageSize = call.intParam("page_size", 20)
        val shown = Shapes.page(auctions, pageNum, pageSize) { it }["items"] as List<*>
        val orders = shown.map { (it as AuctionState.Auction).order }
        val now = ServerState.now()
        return Answers.ok(Shapes.page(auctions, pageNum, pageSize, mapOf(
            "total_count" to auctions.size.toString(),
            "goods_infos" to orders.map { it.goodsId }.distinct().mapNotNull { state.goods[it] }.associate { it.id to Shapes.goodsSummary(state, it) },
            "user_infos" to orders.map { it.sellerId }.distinct().mapNotNull { state.users[it] }.associate { it.id to ZoneRoutes.basicUser(it) },
        )) { auction ->
            Shapes.sellOrder(state, auction.order) + linkedMapOf(
                "starting_price" to auction.order.price,
                "max_bid_price" to auction.maxBid,
                "bid_price_step" to auction.bidStep,
                "buyer_deposit_price" to auction.deposit,
                "buy_out_price" to auction.buyoutPrice,
                "auction_timeout" to (auction.endsAt - now),
                "bookmark_count" to state.auctionZone.followed.values.count { auction.order.id in it },
            )
        })
    }
}
