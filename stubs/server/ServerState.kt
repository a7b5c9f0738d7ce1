/*
 * Stand-in for the app's API server: its state (users and sessions, games, goods, sell orders,
 * orders, wallets, the launch config), which every route reads and changes.
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

/**
 * Everything the server knows. Routes read and change it, so what one call does the next call
 * sees. [seeded] gives a market with a few goods on sale; tests may add or change records.
 */
class ServerState {

    class Game(val name: String, val appId: String)

    class User(
        val id: String,
        var nickname: String,
        val mobile: String,
        var avatar: String? = null,
        var steamId: String? = null,
        var tradeUrl: String? = null,
        var email: String? = null,
        /** When the nickname was last changed (seconds), or null if never. */
        var nicknameChangedAt: Long? = null,
        /** The real name the user verified, or null while unverified. */
        var realName: String? = null,
        /** Whether the user takes social push notifications, and their extra kind. */
        var allowSocialPush: Boolean = true,
        var allowSocialPushExtra: Boolean = true,
        /** The games whose market shows the user the trends tab (game to shown). */
        val trendsShown: MutableMap<String, Boolean> = linkedMapOf(),
        /** The goods pages' tab order the user saved (goods id to tab ids, first to last). */
        val goodsTabOrder: MutableMap<String, List<Int>> = linkedMapOf(),
        /** The user's own switches (sent with the user); null leaves the launch config's defaults in force. */
        var switches: MutableMap<String, Boolean>? = null,
        /** The user's memberships, by the names of `v_types` (e.g. "plus"). */
        val vipTypes: MutableList<String> = mutableListOf(),
        /** The user's other bound Steam accounts, beside [steamId] (see CheckoutRoutes.steamIds). */
        val otherSteamIds: MutableList<String> = mutableListOf(),
        /** Whether the user may play the points lottery (the user meta's `allow_reward_point_lottery`). */
        var allowLottery: Boolean = false,
        /** A short label the market gives the user, shown beside their name and messages (e.g. "Verified trader"), or null. */
        var tag: String? = null,
    )

    class Goods(
        val id: String,
        val game: String,
        val name: String,
        val marketHashName: String,
        val iconUrl: String,
        val steamPrice: String,
        /** The goods' filter tags (filter key to value, e.g. "category_group" to "rifle"). */
        val tags: MutableMap<String, String> = linkedMapOf(),
        /** Whether the goods are bidding goods: their page sells them in batches at the lowest price on sale (`market_min_price`). */
        var bidding: Boolean = false,
        /** Whether the goods' sell orders and rent offers may show as cards (`card_mode_enabled` of its goods info). */
        var cardMode: Boolean = false,
    )

    class SellOrder(
        val id: String,
        val goodsId: String,
        val sellerId: String,
        var price: String,
        val assetId: String,
        var state: String = STATE_ON_SALE,
        /** How the item is delivered, as the app's OrderMode names it ("auto", "manual", "manual_plus"). */
        val mode: String = "auto",
        val createdAt: Long = now(),
        var updatedAt: Long = createdAt,
        var description: String? = null,
        /** The state of the review the order is under (shown on its card), or null when it is not reviewed. */
        var reviewState: String? = null,
        /** Whether buyers may bargain on it, and the lowest offer the seller takes at once (none when null). */
        var allowBargain: Boolean = true,
        var reservePrice: String? = null,
        /** The item's paint wear (float, as text), or null for goods without wear. */
        var paintWear: String? = null,
        /** The lease terms when the item is also offered for rent, else null. */
        var rent: RentTerms? = null,
        /** Whether buyers may open a bargain chat with the seller on it. */
        var allowBargainChat: Boolean = false,
        /** The seller's Steam account the item is in, or null when not told (the shelf lists it under every account). */
        var steamId: String? = null,
        /** The lowest reserve price the seller may set on it, or null when there is none. */
        var minReservePrice: String? = null,
    ) {
        /** Whether a list narrowed to the Steam account [steamId] (`steamid`; null for all) shows it. */
        fun inSteamAccount(steamId: String?) = steamId == null || this.steamId == null || this.steamId == steamId
    }

    /** How a listed item may be rented: the price of a day, the days allowed and the deposit. */
    class RentTerms(val unitPrice: String, val minDays: Int, val maxDays: Int, val deposit: String)

    class Order(
        val id: String,
        val sellOrderId: String,
        val goodsId: String,
        val buyerId: String,
        val sellerId: String,
        val price: String,
        var state: String,
        val createdAt: Long = now(),
    )

    class BuyOrder(
        val id: String,
        val goodsId: String,
        val buyerId: String,
        var price: String,
        var num: Int,
        var state: String = STATE_ON_SALE,
        val createdAt: Long = now(),
        /** The items supplied to it so far. */
        var doneNum: Int = 0,
    )

    /** A buyer's offer on a sell order, below its price; the seller accepts or rejects it, the buyer may cancel. */
    class Bargain(
        val id: String,
        val sellOrderId: String,
        val buyerId: String,
        val price: String,
        var state: String = BARGAIN_PENDING,
        val createdAt: Long = now(),
        /** Seconds the seller has to answer. */
        val answerSeconds: Long = 12 * 3600L,
        var buyerMessage: String? = null,
        /** What the seller wrote to the buyer when closing the bargain. */
        var sellerMessage: String? = null,
        /** Which of the buyer's Steam accounts the bargain was made from; null: the buyer's current one (User.steamId). */
        val steamId: String? = null,
    )

    /** An item a user bought and keeps on the platform (the backpack) until it is sold again or retrieved to Steam. */
    class BackpackItem(val id: String, val ownerId: String, val goodsId: String, val assetId: String)

    /**
     * A Steam trade offer between a platform bot and a user ([type] "1" deposit, "2" retrieval, "3"
     * delivery, "6"/"7" peer trades; [state] 1 waits for the user to accept, 2 for the seller, 3 is
     * cancelled), with the (goods id, asset id) pairs it moves.
     */
    class Trade(
        val id: String,
        val userId: String,
        val type: String,
        var state: Int,
        val items: List<Pair<String, String>>,
        val verifyCode: String = id.takeLast(4),
        val botName: String = "Bot",
        val createdAt: Long = now(),
    )

    /**
     * The lease of a rent order (its bill order is the [Order] of the same id, the lessor its
     * seller): [state] one of RENT_*, [days] leased, the [deposit] the lessee paid.
     */
    class Rent(val orderId: String, val unitPrice: String, var days: Int, val deposit: String, var state: String = RENT_RENTING, var askedToReturn: Boolean = false)

    /**
     * An item in a user's Steam inventory; [stickers] the tag ids of the stickers it carries, slot by slot, [patches] those
     * of its patches, and [nameTag] the name a name tag gave it (null: none).
     */
    class SteamAsset(val assetId: String, val ownerId: String, val goodsId: String, val stickers: MutableList<String> = mutableListOf(),
                     val patches: MutableList<String> = mutableListOf(), var nameTag: String? = null)

    /** A quick message for bargains ([mode] "buyer" or "seller"): shown to all once [state] is "passed". */
    class BargainMessage(val id: String, val mode: String, val text: String, var state: String = "pending")

    /** A section of the market home page (`/api/index/m`): goods rows or newest sell orders. */
    class HomeSection(
        val id: String,
        val game: String,
        val title: String,
        val dataType: String,
        val count: Int,
        val entryType: String? = null,
        /** A zone section's list path: its "see more" page loads the next pages from it. */
        val zoneApi: String? = null,
    )

    /** What `/account/api/app_launch_config` serves. */
    class LaunchConfig(
        var configVersion: Int = 1,
        var appVersionCode: Int = 1,
        var appVersionName: String = "1.0",
        var minVersionCode: Int = 1,
        var updateUrl: String? = null,
        var steamBlocked: Boolean = false,
        var marketHomePageGames: MutableList<String> = mutableListOf("csgo"),
        var bargainableGames: MutableList<String> = mutableListOf("csgo", "dota2"),
        var commentTextLimitMax: Int = 140,
        var friendsInviteEnabled: Boolean = true,
        /** The games whose market shows the trends tab to guests (game to shown). */
        val trendsForGuests: MutableMap<String, Boolean> = linkedMapOf(),
        /** The games whose market shows the new trends tab to guests (game to shown). */
        val trendsV2ForGuests: MutableMap<String, Boolean> = linkedMapOf(),
        /** The "text" config inside the launch config: text keys to their values. */
        val texts: MutableMap<String, Any?> = LinkedHashMap(),
        /** A launch notification (`notification`), or null for none. */
        var notification: Map<String, Any?>? = null,
        /** Whether the main screen fetches the counts of new notifications at once on start. */
        var notificationCheckEnabled: Boolean = true,
        /** The paths (regular expressions) of the web pages that may start a payment through the JS bridge. */
        val externalPayPaths: MutableList<String> = mutableListOf(),
        /** The games whose listing opens the new listing page rather than the selling panel (game to on). */
        val newListingPage: MutableMap<String, Boolean> = linkedMapOf("csgo" to false, "dota2" to true),
        /** The games whose price change opens the new listing page rather than the selling panel (game to on). */
        val newChangePricePage: MutableMap<String, Boolean> = linkedMapOf("csgo" to false, "dota2" to true),
        /** The switches in force while nobody is logged in (LaunchSwitches names them), and the further ones. */
        val defaultSwitches: MutableMap<String, Boolean> = linkedMapOf("inspection_thumbnail_background" to true),
        val defaultExtraSwitches: MutableMap<String, Boolean> = linkedMapOf(),
        /** Whether topics are on (`topic_config`): the topic list offers the topic search. */
        var topicsEnabled: Boolean = true,
        /** Whether the goods pages' rent tab may show its offers as cards (`rent_config`), for goods that allow cards. */
        var rentCardModeEnabled: Boolean = false,
        /** The games whose goods pages filter sell orders and rent offers by delivery mode. */
        val deliveryModeFilteringGames: MutableList<String> = mutableListOf("csgo", "dota2"),
        /** The most listings one batch buy fetches and buys (`batch_buy`'s `max_count`). */
        var batchBuyMaxCount: Int = 100,
        /** Whether a batch buy goes straight to its pre-check confirmation, without the warning first. */
        var newPayFlowEnabled: Boolean = false,
        /** Whether items supplied may take a fee discount coupon. */
        var feeCouponEnabled: Boolean = false,
        /** Whether bargains may be gifts (`feature_switches`' `gift_enabled`). */
        var giftEnabled: Boolean = false,
    )

    val games = mutableListOf<Game>()
    val users = LinkedHashMap<String, User>()
    val sessions = LinkedHashMap<String, String>()
    val goods = LinkedHashMap<String, Goods>()
    val sellOrders = LinkedHashMap<String, SellOrder>()
    val orders = LinkedHashMap<String, Order>()
    val buyOrders = LinkedHashMap<String, BuyOrder>()
    val wallets = LinkedHashMap<String, BigDecimal>()

    /** The open buy order a user's last buy-order preview on a goods asked to replace, by "user id/goods id" (see BuyOrderCreateRoutes). */
    val buyOrderReplacing = LinkedHashMap<String, String>()

    /** Pay passwords by user id; a user without one pays without a password. */
    val payPasswords = LinkedHashMap<String, String>()
    val bookmarks = LinkedHashMap<String, MutableSet<String>>()
    val homeSections = mutableListOf<HomeSection>()
    val bargains = LinkedHashMap<String, Bargain>()
    val bargainMessages = LinkedHashMap<String, BargainMessage>()
    val backpack = LinkedHashMap<String, BackpackItem>()
    val trades = LinkedHashMap<String, Trade>()
    val rents = LinkedHashMap<String, Rent>()
    val steamInventory = LinkedHashMap<String, SteamAsset>()

    /** Each user's switches and settings of the user meta (user id to meta key to value). */
    val userMeta = LinkedHashMap<String, MutableMap<String, Any?>>()

    /** The remarks users gave other users (viewer id to user id to remark), shown to the viewer in place of the name. */
    val userRemarks = LinkedHashMap<String, MutableMap<String, String>>()

    /** Each user's preferences set on the preferences page (user id to the profile field to its value). */
    val userPreferences = LinkedHashMap<String, MutableMap<String, Any?>>()

    /** The sell orders each user bookmarked (user id to sell order ids). */
    val sellOrderBookmarks = LinkedHashMap<String, MutableSet<String>>()

    /** The reports users sent, oldest first (see ReportRoutes). */
    val reports = mutableListOf<ReportRoutes.Report>()

    /** The remarks users set on their assets, by asset id (see RemarkRoutes). */
    val assetRemarks = LinkedHashMap<String, String>()

    /** Upload tokens handed out and not used yet. */
    val uploadTokens = LinkedHashSet<String>()

    /** Uploaded images by their path. */
    val images = LinkedHashMap<String, ByteArray>()
    val launchConfig = LaunchConfig()

    /** How long after a nickname change the next one is refused. */
    var nicknameCooldownSeconds: Long = 7 * 24 * 3600L

    /** The seller's fee on a sale, as a fraction of the price. */
    var feeRate: BigDecimal = BigDecimal("0.025")

    private var nextId = 1000L

    fun newId(prefix: String = ""): String = prefix + (nextId++).toString()

    fun game(name: String?): Game? = games.firstOrNull { it.name == name }

    fun userOfSession(token: String?): User? = token?.let { sessions[it] }?.let { users[it] }

    fun addUser(nickname: String, mobile: String): User {
        val user = User(newId("U"), nickname, mobile)
        users[user.id] = user
        wallets[user.id] = BigDecimal.ZERO.setScale(2)
        return user
    }

    /** Seconds until [user] may change the nickname again; 0 when it may now. */
    fun nicknameRemaining(user: User): Long =
        user.nicknameChangedAt?.let { (it + nicknameCooldownSeconds - now()).coerceAtLeast(0) } ?: 0

    fun userByMobile(mobile: String): User? = users.values.firstOrNull { it.mobile == mobile }

    /** Opens a session for [user] and returns its token. */
    fun openSession(user: User): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user.id
        return token
    }

    fun closeSession(token: String?) {
        if (token != null) sessions.remove(token)
    }

    fun addGoods(game: String, name: String, marketHashName: String = name, steamPrice: String = "0"): Goods {
        val id = newId()
        val item = Goods(id, game, name, marketHashName, "https://static.example/goods/$id.png", steamPrice)
        goods[id] = item
        return item
    }

    fun addSellOrder(goodsId: String, sellerId: String, price: String): SellOrder {
        val order = SellOrder(newId("S"), goodsId, sellerId, price, newId("A"))
        sellOrders[order.id] = order
        return order
    }

    fun onSale(goodsId: String): List<SellOrder> =
        sellOrders.values.filter { it.goodsId == goodsId && it.state == STATE_ON_SALE }

    fun buying(goodsId: String): List<BuyOrder> =
        buyOrders.values.filter { it.goodsId == goodsId && it.state == STATE_ON_SALE }

    fun fee(price: String): String =
        BigDecimal(price).multiply(feeRate).setScale(2, RoundingMode.HALF_UP).toPlainString()

    companion object {
        const val STATE_ON_SALE = "1"

        /** An order that is paid and waits for the seller to deliver. */
        const val ORDER_PAID = "paid"

        /** A lease running: the lessee holds the item and may return it, buy it out or renew. */
        const val RENT_RENTING = "renting"
        /** The lessee sent the item back; the lessor has to accept the offer. */
        const val RENT_RETURNING = "returning"
        /** The lessee kept the item; the lessor got the deposit. */
        const val RENT_BOUGHT_OUT = "bought_out"

        const val BARGAIN_PENDING = "pending"
        const val BARGAIN_CANCELED = "canceled"

        fun now(): Long = System.currentTimeMillis() / 1000

        /** Two games, a seller with goods on sale in each (one of them bidding goods), and the home page sections. */
        fun seeded(): ServerState = ServerState().apply {
            games += Game("csgo", "730")
            games += Game("dota2", "570")
            val seller = addUser("Seller", "10000000001")
            val csgo = listOf(
                addGoods("csgo", "AK-47 | Redline (Field-Tested)", steamPrice = "98.50"),
                addGoods("csgo", "AWP | Asiimov (Battle-Scarred)", steamPrice = "420.00"),
                addGoods("csgo", "Glock-18 | Water Elemental (Minimal Wear)", steamPrice = "35.20"),
            )
            val dota2 = listOf(
                addGoods("dota2", "Inscribed Golden Moonfall", steamPrice = "210.00"),
                addGoods("dota2", "Genuine Weather Rain", steamPrice = "12.80").apply { bidding = true },
            )
            (csgo + dota2).forEachIndexed { index, item ->
                val base = BigDecimal(item.steamPrice).multiply(BigDecimal("0.8")).setScale(2, RoundingMode.HALF_UP)
                addSellOrder(item.id, seller.id, base.toPlainString())
                addSellOrder(item.id, seller.id, base.add(BigDecimal(index + 1)).toPlainString())
            }
            for (game in listOf("csgo", "dota2")) {
                homeSections += HomeSection("$game.popular", game, "Popular goods", "goods", 10, "market_selling")
                homeSections += HomeSection("$game.newest", game, "Newly listed", "sell_orders", 10, "zone", "/api/market/sell_order/newest")
            }
        }
    }
}
