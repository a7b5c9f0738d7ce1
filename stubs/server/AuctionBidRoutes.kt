/*
 * Stand-in for the app's API server: bidding on the auction zone's auctions (AuctionZoneRoutes).
 * A bidder first pays the auction's deposit from the wallet (`/api/market/auction/join/preview`,
 * `/api/market/auction/join`), then bids (`/api/market/auction/bid/create`) at the starting price
 * or a whole number of steps above the highest bid; `/api/market/auction/buyer_detail` tells how
 * the bidder stands and `/api/market/auction/buyer_bid_records` lists the bidder's deposit, bids
 * and buy-out. A buy-out is previewed like a purchase (`/api/market/goods/buy/preview` with
 * `auction_buyout`) and paid from the wallet (`/api/market/auction/buy_out`), which ends the
 * auction. `/api/market/auction/goods/sell_order` lists a goods' open auctions (or the ones asked
 * for), with how the signed-in user's bid stands.
 */
package server

import java.math.BigDecimal
import java.util.WeakHashMap

/** The deposits bidders paid and the buy-outs, of one server's auctions. */
class AuctionBidState {
    /** A paid deposit of [price] at [paidAt] (seconds). */
    class Deposit(val price: String, val paidAt: Long)

    /** The buy-out of an auction by [userId] at [price], paid at [paidAt], with bill order [orderId]. */
    class Buyout(val userId: String, val price: String, val paidAt: Long, val orderId: String)

    /** Deposits by "auction id/user id". */
    val deposits = LinkedHashMap<String, Deposit>()

    /** Buy-outs by auction id. */
    val buyouts = LinkedHashMap<String, Buyout>()
}

private val auctionBidStates = WeakHashMap<ServerState, AuctionBidState>()

val ServerState.auctionBidding: AuctionBidState
    get() = synchronized(auctionBidStates) { auctionBidStates.getOrPut(this) { AuctionBidState() } }

object AuctionBidRoutes {

    /** The code the app reads as a bid price the auction no longer takes. */
    const val BID_PRICE_INVALID = "Auction Bid Price Invalid"

    private fun key(auctionId: String, userId: String) = "$auctionId/$userId"

    private fun open(auction: AuctionState.Auction) =
        auction.endsAt > ServerState.now() && auction.order.state == ServerState.STATE_ON_SALE

    /** The bid leading [auction]: the first of the highest ones. */
    private fun leading(state: ServerState, auction: AuctionState.Auction) =
        state.auctionBids.bids.filter { it.auctionId == auction.order.id }
            .maxWithOrNull(compareBy<AuctionBids.Bid> { BigDecimal(it.price) }.thenByDescending { it.createdAt })

    private fun ownBids(state: ServerState, auction: AuctionState.Auction, user: ServerState.User) =
        state.auctionBids.bids.filter { it.auctionId == auction.order.id && it.userId == user.id }

    /** The open auction the call names (`auction_order_id`), or the answer refusing it. */
    private fun openAuction(call: Call, state: ServerState, user: ServerState.User, idParam: String = "auction_order_id"): Pair<AuctionState.Auction?, Answer?> {
        val auction = call.param(idParam)?.let { state.auctionZone.auctions[it] }
        return when {
            auction == null -> null to Answers.error("Auction Order Invalid", "The auction was not found")
            !open(auction) -> null to Answers.error("Auction Order Ended", "The auction has ended")
            auction.order.sellerId == user.id -> null to Answers.invalidArgument("You cannot bid on your own auction")
            else -> auction to null
        }
    }

    /** How [user] stands on [auction], as the app's BidStatus names it; null before the deposit. */
    private fun standing(state: ServerState, auction: AuctionState.Auction, user: ServerState.User): String? {
        val buyout = state.auctionBidding.buyouts[auction.order.id]
        return when {
            buyout?.userId == user.id -> "buyout"
            key(auction.order.id, user.id) !in state.auctionBidding.deposits -> null
            ownBids(state, auction, user).isEmpty() -> "created"
            leading(state, auction)?.userId == user.id -> "created_leading"
            else -> "created_out"
        }
    }

    /** Pays [price] from [user]'s wallet as the call asks (balance, with the pay password when set); the refusal, or null when paid. */
    private fun payFromBalance(call: Call, state: ServerState, user: ServerState.User, price: BigDecimal): Answer? {
        val balance = state.wallets[user.id] ?: BigDecimal.ZERO
        val password = state.payPasswords[user.id]
        return when {
            call.param("pay_method") != PayRoutes.PAY_METHOD_BALANCE -> Answers.invalidArgument("This pay method is not available")
            password != null && call.param("password") != password -> Answers.error("Pay Password Error", "The pay password is wrong")
            balance < price -> Answers.error("Market Cash Not Enough", "Your balance is not enough")
            else -> {
                state.wallets[user.id] = balance - price
                null
            }
        }
    }

    /** [auction] as a sell order with its auction fields; for a signed-in [user], how the user's bid stands. */
    private fun auctionOrder(state: ServerState, auction: AuctionState.Auction, user: ServerState.User?): Map<String, Any?> {
        val own = user?.let { ownBids(state, auction, it).maxByOrNull { bid -> BigDecimal(bid.price) } }
        val isLeading = own != null && leading(state, auction)?.userId == user?.id
        return Shapes.sellOrder(state, auction.order) + linkedMapOf(
            "starting_price" to auction.order.price,
            "max_bid_price" to auction.maxBid,
            "bid_price_step" to auction.bidStep,
            "buyer_deposit_price" to auction.deposit,
            "buy_out_price" to auction.buyoutPrice,
            "bid_count" to auction.bids,
            "auction_timeout" to (auction.endsAt - ServerState.now()).coerceAtLeast(0),
            "buyer" to own?.let {
                linkedMapOf("state" to standing(state, auction, user!!), "is_self" to true, "is_leading" to isLeading,
                    "price" to it.price, "created_at" to it.createdAt, "state_text" to if (isLeading) "Leading" else "Outbid")
            },
        )
    }

    fun installAuctionBid(table: RouteTable) {
        table.get("/api/market/auction/buyer_detail", signedIn { call, state, user ->
            val auction = call.param("auction_order_id")?.let { state.auctionZone.auctions[it] }
                ?: return@signedIn Answers.error("Auction Order Invalid", "The auction was not found")
            Answers.ok(linkedMapOf(
                "state" to standing(state, auction, user),
                "deposit_price" to auction.deposit,
                "state_version" to auction.bids.toLong(),
            ))
        })

        table.get("/api/market/auction/join/preview", signedIn { call, state, user ->
            val (auction, refusal) = openAuction(call, state, user)
            if (auction == null) return@signedIn refusal!!
            if (key(auction.order.id, user.id) in state.auctionBidding.deposits) return@signedIn Answers.invalidArgument("The deposit is paid already")
            Answers.ok(linkedMapOf(
                "price" to auction.deposit,
                "amount" to auction.deposit,
                "pay_methods" to listOf(PayRoutes.balanceMethod(state, user, BigDecimal(auction.deposit))),
            ))
        })

        table.post("/api/market/auction/join", signedIn { call, state, user ->
            val (auction, refusal) = openAuction(call, state, user)
            if (auction == null) return@signedIn refusal!!
            if (key(auction.order.id, user.id) in state.auctionBidding.deposits) return@signedIn Answers.invalidArgument("The deposit is paid already")
            payFromBalance(call, state, user, BigDecimal(auction.deposit))?.let { return@signedIn it }
            state.auctionBidding.deposits[key(auction.order.id, user.id)] = AuctionBidState.Deposit(auction.deposit, ServerState.now())
            Answers.ok(linkedMapOf("pay_method" to PayRoutes.PAY_METHOD_BALANCE))
        })

        table.post("/api/market/auction/bid/create", signedIn { call, state, user ->
            val (auction, refusal) = openAuction(call, state, user)
            if (auction == null) return@signedIn refusal!!
            val price = call.param("price")?.toBigDecimalOrNull()
            val base = BigDecimal(auction.maxBid ?: auction.order.price)
            val lowest = auction.maxBid?.let { base + BigDecimal(auction.bidStep) } ?: base
            when {
                key(auction.order.id, user.id) !in state.auctionBidding.deposits -> Answers.invalidArgument("Pay the deposit first")
                price == null || price < lowest || (price - base).remainder(BigDecimal(auction.bidStep)).signum() != 0 ->
                    Answers.error(BID_PRICE_INVALID, "The lowest bid now is ${lowest.toPlainString()}")
                else -> {
                    state.addBid(auction, user, price.setScale(2).toPlainString())
                    Answers.ok(null)
                }
            }
        })

        table.get("/api/market/auction/buyer_bid_records", signedIn { call, state, user ->
            val auction = call.param("auction_order_id")?.let { state.auctionZone.auctions[it] }
                ?: return@signedIn Answers.error("Auction Order Invalid", "The auction was not found")
            val leading = leading(state, auction)
            val deposit = state.auctionBidding.deposits[key(auction.order.id, user.id)]
            val buyout = state.auctionBidding.buyouts[auction.order.id]?.takeIf { it.userId == user.id }
            Answers.ok(linkedMapOf(
                "deposit_info" to deposit?.let { linkedMapOf("time" to it.paidAt, "price" to it.price, "status_text" to "Deposit paid") },
                "buyout_info" to buyout?.let { linkedMapOf("time" to it.paidAt, "price" to it.price) },
                "items" to ownBids(state, auction, user).asReversed().map {
                    linkedMapOf("time" to it.createdAt, "price" to it.price, "is_out" to (it !== leading))
                },
                "can_give_up" to false,
            ))
        })

        // The purchase preview of a buy-out; any other purchase goes to the preview installed before.
        val purchasePreview = table.find("POST", "/api/market/goods/buy/preview")?.handler
        table.post("/api/market/goods/buy/preview") { call, state ->
            if (call.param("auction_buyout") != "true" && purchasePreview != null) return@post purchasePreview(call, state)
            signedIn { _, _, user ->
                val (auction, refusal) = openAuction(call, state, user, "sell_order_id")
                if (auction == null) return@signedIn refusal!!
                buyoutRefusal(call, user, auction)?.let { return@signedIn it }
                Answers.ok(linkedMapOf(
                    "price" to auction.buyoutPrice,
                    "amount" to auction.buyoutPrice,
                    "pay_methods" to listOf(PayRoutes.balanceMethod(state, user, BigDecimal(auction.buyoutPrice))),
                ))
            }(call, state)
        }

        table.post("/api/market/auction/buy_out", signedIn { call, state, user ->
            val (auction, refusal) = openAuction(call, state, user)
            if (auction == null) return@signedIn refusal!!
            buyoutRefusal(call, user, auction)?.let { return@signedIn it }
            val price = BigDecimal(auction.buyoutPrice)
            payFromBalance(call, state, user, price)?.let { return@signedIn it }
            val sellOrder = auction.order
            sellOrder.state = PayRoutes.SELL_ORDER_SOLD
            sellOrder.updatedAt = ServerState.now()
            val order = ServerState.Order(state.newId("B"), sellOrder.id, sellOrder.goodsId, user.id, sellOrder.sellerId,
                price.setScale(2).toPlainString(), ServerState.ORDER_PAID)
            state.orders[order.id] = order
            state.auctionBidding.buyouts[sellOrder.id] = AuctionBidState.Buyout(user.id, order.price, order.createdAt, order.id)
            val appId = state.game(state.goods[sellOrder.goodsId]?.game)?.appId
            Answers.ok(PayRoutes.billOrder(state, order, call.param("steamid")) + linkedMapOf(
                "asset_info" to linkedMapOf("assetid" to sellOrder.assetId, "appid" to appId, "contextid" to "2",
                    "goods_id" to sellOrder.goodsId, "classid" to sellOrder.goodsId, "instanceid" to "0"),
            ))
        })

        table.get("/api/market/auction/goods/sell_order") { call, state ->
            val user = state.userOfSession(call.sessionToken)
            val ids = call.param("sell_order_ids")?.split(',')?.filter { it.isNotBlank() }
            val auctions = state.auctionZone.auctions.values.filter { auction ->
                if (ids != null) auction.order.id in ids else auction.order.goodsId == call.param("goods_id") && open(auction)
            }.sortedBy { it.endsAt }
            val orders = auctions.map { it.order }
            Answers.ok(Shapes.page(auctions, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to orders.map { it.goodsId }.distinct().mapNotNull { state.goods[it] }.associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to orders.map { it.sellerId }.distinct().mapNotNull { state.users[it] }.associate { it.id to ZoneRoutes.basicUser(it) },
            )) { auctionOrder(state, it, user) })
        }
    }

    /** Why [user] may not buy [auction] out as the call asks, or null when the user may. */
    private fun buyoutRefusal(call: Call, user: ServerState.User, auction: AuctionState.Auction): Answer? {
        val price = call.param("price")?.toBigDecimalOrNull()
        return when {
            auction.buyoutPrice == null -> Answers.invalidArgument("This auction has no buy-out price")
            price == null || price.compareTo(BigDecimal(auction.buyoutPrice)) != 0 -> Answers.error("SellOrder Has Change", "The price has changed")
            user.steamId == null || call.param("steamid") != user.steamId -> Answers.invalidArgument("Bind a Steam account first")
            else -> null
        }
    }
}
