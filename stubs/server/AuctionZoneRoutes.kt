/*
 * Stand-in for the app's API server: the market's auction zone, whose tabs list the auctions on
 * sale that end soonest, draw the most bids, started last, or that the user follows
 * (`/api/market/auction/sell_order/{to_end,hottest,newest,bookmark}`), sorted as the user picks
 * from the sorts the zone's filter pages offer (`withAuctionFilters`).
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

    /**
     * The sorts the zone offers in each game (game name to `sort_by` values, null for the list's own
     * order), in the order its sort menu lists them; a game without any leaves the app its defaults.
     */
    val sortKeys = LinkedHashMap<String, List<String?>>()
}

private val auctionStates = WeakHashMap<ServerState, AuctionState>()

val ServerState.auctionZone: AuctionState
    get() = synchronized(auctionStates) { auctionStates.getOrPut(this) { AuctionState() } }

/** Puts [goods] of [seller] up for auction from [startingPrice], ending in [endsInSeconds]. */
fun ServerState.addAuction(goods: ServerState.Goods, seller: ServerState.User, startingPrice: String, endsInSeconds: Long,
                           createdAt: Long = ServerState.now(), steamId: String? = seller.steamId): AuctionState.Auction {
    val order = ServerState.SellOrder(newId("AU"), goods.id, seller.id, startingPrice, newId("A"), createdAt = createdAt, steamId = steamId)
    return AuctionState.Auction(order, ServerState.now() + endsInSeconds).also { auctionZone.auctions[order.id] = it }
}

object AuctionZoneRoutes {

    /** The filter pages of the zone's tabs (GameFilters.TabFilter), which share one pool: the sorts. */
    private val ZONE_PAGES = listOf("zone.auction.toEnd", "zone.auction.hottest", "zone.auction.newest", "zone.auction.bookmark")

    /** The filter page of the seller's auctions on sale (GameFilters.ListingPage.AUCTION_ONGOING), filtered as the shelves. */
    private const val ONGOING_PAGE = "auction.ongoing"

    /** The zone's sort category in the filter data; the app finds it by its own key, `sort_by`. */
    private const val SORT_CATEGORY = "auction_sort_by"

    /** The sorts of the zone's lists by `sort_by` value (null: the list's own order), with their titles. */
    private val SORTS = linkedMapOf(null to "Default", "price.desc" to "Price: high to low", "price.asc" to "Price: low to high", "bid_count.desc" to "Most bids")

    /**
     * [filters] (FilterConfigRoutes' `GameFilters` of [game]) with the zone's pages, which offer its
     * sorts, the seller's auctions page, and the zone's sort keys of [state] (`auction_config`).
     */
    @Suppress("UNCHECKED_CAST")
    fun withAuctionFilters(state: ServerState, game: String, filters: Map<String, Any?>): Map<String, Any?> = filters + linkedMapOf(
        "pages" to (filters["pages"] as Map<String, String>) + ZONE_PAGES.associateWith { "zone.auction" } + (ONGOING_PAGE to "shelf"),
        "data" to (filters["data"] as Map<String, Any?>) + (SORT_CATEGORY to linkedMapOf("key" to "sort_by", "name" to "Sort", "groups" to listOf(
            linkedMapOf("title" to "Sort", "attribute" to "sort_by", "list" to SORTS.map { (value, title) -> linkedMapOf("title" to title, "value" to value, "id" to "sort_by=${value ?: ""}") })))),
        "pool" to (filters["pool"] as Map<String, Any?>) + ("zone.auction" to listOf(linkedMapOf("category" to SORT_CATEGORY))),
        "auction_config" to state.auctionZone.sortKeys[game]?.let { keys -> linkedMapOf("zone_flatten_sort_keys" to keys.map { linkedMapOf("value" to it) }) },
    )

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
    private fun page(call: Call, state: ServerState, listed: List<AuctionState.Auction>): Answer {
        // A sort the user picked orders the tab's list by price (the highest bid, else the starting price) or by bids.
        val price = { auction: AuctionState.Auction -> java.math.BigDecimal(auction.maxBid ?: auction.order.price) }
        val auctions = when (call.param("sort_by")) {
            "price.asc" -> listed.sortedBy(price)
            "price.desc" -> listed.sortedByDescending(price)
            "bid_count.desc" -> listed.sortedByDescending { it.bids }
            else -> listed
        }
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
