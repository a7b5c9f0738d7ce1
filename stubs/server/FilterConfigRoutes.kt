/*
 * Stand-in for the app's API server: the goods filter config of the Android app (the filter
 * categories of each game the server knows, as market/search/model/SearchConfig reads them), the
 * pay-method filter of a goods' sell orders that one of those categories drives, the patches,
 * stickers and name tags of their items, and the special floats (CS wears whose digits make a
 * pattern) that the market list narrows its goods by.
 */
package server

object FilterConfigRoutes {

    /** The config format the app takes (SearchConfigLoader drops anything older than 18). */
    const val CONFIG_VERSION = 18

    /** The pay methods a buyer can filter sell orders by, by the code the app's PayMethodType names. */
    val PAY_METHODS = linkedMapOf("3" to "Balance", "1" to "Alipay", "11" to "WeChat Pay")

    /** The category a goods' on-sale list filters pay methods by (FilterHelper.findPayMethodCategory). */
    const val PAY_METHOD_KEY = "pay_method"

    fun installFilterConfig(table: RouteTable) {
        table.get("/account/api/system_meta_config/app_goods_filter_config_android") { _, state ->
            val games = state.games.associate { it.name to AuctionZoneRoutes.withAuctionFilters(state, it.name, gameFilters(state, it.name)) }
            Answers.ok(linkedMapOf("config" to linkedMapOf("version" to CONFIG_VERSION, "games" to games)))
        }
    }

    /**
     * Whether [sellOrder] can be paid with [payMethod] (null: any): the stand-in's sell orders take
     * only the wallet balance, the one method its purchase route pays with.
     */
    @Suppress("UNUSED_PARAMETER")
    fun payable(sellOrder: ServerState.SellOrder, payMethod: String?): Boolean =
        payMethod.isNullOrEmpty() || payMethod == PayRoutes.PAY_METHOD_BALANCE

    /** The category of a date range (the `start_time`/`end_time` filters, in epoch seconds). */
    const val TIME_RANGE_KEY = "time_range"

    /**
     * The listing pages (GameFilters.ListingPage values) whose filter page offers the date range.
     * A page without filters gets no search bar, and the received bargains' page keeps its batch
     * selection button there; their history narrows the ended ones.
     */
    val TIME_RANGE_PAGES = listOf("sellHistory", "bargains.received", "bargains.received.history")

    /** The category of the stickers on an item (CS items only), picked one by one in the sticker picker. */
    const val STICKER_KEY = "sticker"

    /** The pages of the Steam inventory (GameFilters.ListingPage: for sale and fast supply), which share one pool. */
    val INVENTORY_PAGES = listOf("inventory.1050", "fast.supply")

    /** The market's goods list (GameFilters.ListingPage.MARKET_SELLING), filtered by exterior, by e-sports picks and (CS) by special floats. */
    const val MARKET_SELLING_PAGE = "market.selling.570"

    /** The category of the special floats (`FilterCategoryConfig.Type.SPECIAL_FLOAT`), offered for CS on the market list. */
    const val SPECIAL_FLOAT_KEY = "special_float"

    /**
     * The special floats by choice value: their title and whether the decimals of a wear (its
     * digits after the point, leading zeros dropped) are of the kind: one digit four times over,
     * or at most three digits.
     */
    private val SPECIAL_FLOATS = linkedMapOf<String, Pair<String, (String) -> Boolean>>(
        "repeat" to ("Repeating digits" to { d -> d.length >= 4 && d.take(4).all { it == d[0] } }),
        "round" to ("Round" to { d -> d.length <= 3 }),
    )

    /** Whether [paintWear] is one of the special floats [values] (comma-separated choice values; none: any wear). */
    fun specialFloat(paintWear: String?, values: String?): Boolean {
        val picked = values?.split(',')?.filter { it.isNotBlank() }.orEmpty()
        val digits = paintWear?.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString()?.substringAfter('.', "")?.trimStart('0')
        return picked.isEmpty() || (digits != null && picked.any { SPECIAL_FLOATS[it]?.second?.invoke(digits) == true })
    }

    /** The goods' patch and sticker filters (FilterHelper.createPatchWrapper, createStickersWrapper), offered where its items carry them. */
    const val PATCH_KEY = "patch"
    const val GOODS_STICKER_KEY = "stickers_by_slot__goods"

    /** The filter key of the patches or stickers (their tag ids) that those filters pick. */
    const val EXTRA_TAG_KEY = "extra_tag_ids"

    /** The items of [goods]' sell orders (of those listed from a Steam inventory). */
    fun listedItems(state: ServerState, goods: ServerState.Goods): List<ServerState.SteamAsset> =
        state.onSale(goods.id).mapNotNull { state.steamInventory[it.assetId] }

    /**
     * Whether the item of [sellOrder] carries every patch or sticker of [extraTagIds] (comma-separated tag ids, a sticker
     * also as `slot_N_id` in slot N; none: any item), and a name tag when [nameTag] is "1", none when it is "0".
     */
    fun carries(state: ServerState, sellOrder: ServerState.SellOrder, extraTagIds: String?, nameTag: String?): Boolean {
        val item = state.steamInventory[sellOrder.assetId]
        val tags = item?.let { it.stickers + it.stickers.mapIndexed { slot, id -> "slot_${slot}_$id" } + it.patches }.orEmpty()
        return tags.containsAll(extraTagIds?.split(',')?.filter { it.isNotEmpty() }.orEmpty()) &&
            (nameTag.isNullOrEmpty() || (item?.nameTag != null) == (nameTag == "1"))
    }

    /** The pages of the store's shelves (GameFilters.ListingPage: manual, auto, for rent), which share one pool: the exterior. */
    val SHELF_PAGES = listOf("shelf.manual.1050", "shelf.auto", "shelf.rent.listing")

    /**
     * The list pages (GameFilters.ListingPage values) whose search bar (search field, filters and
     * side icons, such as the price sort and the bookmarked sell orders' Clean) shows only once the
     * config names them; they share the shelves' pool, the exterior. The market's home sections
     * (their ids) are such pages too.
     */
    val SEARCH_PAGES = listOf("bookmark.sellOrders", "bookmark.goods", "buyOrder.pending", "publish.selector.goods", "market.popular",
        "backpack", "shelf.pack", "delivery", "bargains.requested", "userShow.picker")

    /**
     * `GameFilters` of [game]: its categories by key, the pages that list the date range or the
     * exterior, the inventory pages, which offer the sticker picker for CS (the exterior for other
     * games), the shelves and the other search pages, and the market list, which offers the special
     * floats for CS.
     */
    private fun gameFilters(state: ServerState, game: String): Map<String, Any?> = linkedMapOf(
        "pages" to (TIME_RANGE_PAGES + MARKET_SELLING_PAGE).associateWith { it } + INVENTORY_PAGES.associateWith { "inventory" } + SHELF_PAGES.associateWith { "shelf" } +
            (SEARCH_PAGES + state.homeSections.filter { it.game == game }.map { it.id }).associateWith { "shelf" },
        "data" to linkedMapOf(
            PAY_METHOD_KEY to payMethodCategory(),
            TIME_RANGE_KEY to linkedMapOf("key" to TIME_RANGE_KEY, "name" to "Date", "groups" to emptyList<Any>()),
            STICKER_KEY to stickerCategory(),
            PATCH_KEY to patchCategory(game),
            GOODS_STICKER_KEY to stickerCategory(GOODS_STICKER_KEY, EXTRA_TAG_KEY),
            GoodsPageRoutes.EXTERIOR_KEY to GoodsPageRoutes.exteriorCategory(),
            GoodsPageRoutes.ESPORTS_KEY to linkedMapOf("key" to GoodsPageRoutes.ESPORTS_KEY, "name" to "E-sports", "groups" to emptyList<Any>()),
            SPECIAL_FLOAT_KEY to specialFloatCategory(),
        ),
        "pool" to TIME_RANGE_PAGES.associateWith {
            listOf(linkedMapOf("category" to TIME_RANGE_KEY, "config" to linkedMapOf("type" to "time_range")))
        } + ("inventory" to listOf(
            if (game == "csgo") linkedMapOf("category" to STICKER_KEY, "config" to linkedMapOf("type" to "stickers")) else linkedMapOf("category" to GoodsPageRoutes.EXTERIOR_KEY),
        )) + (MARKET_SELLING_PAGE to listOfNotNull(linkedMapOf("category" to GoodsPageRoutes.EXTERIOR_KEY),
            linkedMapOf("category" to GoodsPageRoutes.ESPORTS_KEY, "config" to linkedMapOf("type" to "esports")),
            linkedMapOf("category" to SPECIAL_FLOAT_KEY, "config" to linkedMapOf("type" to SPECIAL_FLOAT_KEY)).takeIf { game == "csgo" })) +
            ("shelf" to listOf(linkedMapOf("category" to GoodsPageRoutes.EXTERIOR_KEY))),
        "stickers" to TagRoutes.stickersGroup(),
        "esports" to GoodsPageRoutes.esportsGroup(),
    )

    /**
     * `FilterCategory` of the stickers: one group of the tag ids picked in the sticker picker (sent as [attribute]), whose
     * one choice (no attribute of its own, as the app's custom choice) opens the picker's slots.
     */
    private fun stickerCategory(key: String = STICKER_KEY, attribute: String = "tag_ids"): Map<String, Any?> = linkedMapOf(
        "key" to key,
        "name" to "Stickers",
        "groups" to listOf(linkedMapOf("title" to "Stickers", "attribute" to attribute,
            "list" to listOf(linkedMapOf("title" to "Custom", "value" to "custom_sticker")))),
    )

    /** `FilterCategory` of the patches of [game]'s items: one group, "All" first. */
    private fun patchCategory(game: String): Map<String, Any?> = linkedMapOf(
        "key" to PATCH_KEY,
        "name" to "Patches",
        "groups" to listOf(linkedMapOf("title" to "Patches", "attribute" to EXTRA_TAG_KEY, "list" to
            listOf(linkedMapOf<String, Any?>("title" to "All", "type" to "all", "id" to "$EXTRA_TAG_KEY=")) +
            TagRoutes.PATCHES.filter { it.game == game }.map { linkedMapOf<String, Any?>("title" to it.name, "value" to it.id, "id" to "$EXTRA_TAG_KEY=${it.id}") })),
    )

    /** `FilterCategory` of the special floats: one group, "All" first (the app adds its date choice to it). */
    private fun specialFloatCategory(): Map<String, Any?> = linkedMapOf(
        "key" to SPECIAL_FLOAT_KEY,
        "name" to "Special floats",
        "groups" to listOf(linkedMapOf("title" to "Special floats", "attribute" to SPECIAL_FLOAT_KEY, "list" to
            listOf(linkedMapOf<String, Any?>("title" to "All", "type" to "all", "id" to "$SPECIAL_FLOAT_KEY=")) +
            SPECIAL_FLOATS.map { (value, kind) -> linkedMapOf<String, Any?>("title" to kind.first, "value" to value, "id" to "$SPECIAL_FLOAT_KEY=$value") })),
    )

    /** Whether [createdAt] (epoch seconds) lies in the range of the `start_time`/`end_time` params (end excluded). */
    fun inTimeRange(createdAt: Long, startTime: String?, endTime: String?): Boolean =
        (startTime?.toLongOrNull()?.let { createdAt >= it } ?: true) && (endTime?.toLongOrNull()?.let { createdAt < it } ?: true)

    /** `FilterCategory` of the pay methods: one group, "All" first. */
    private fun payMethodCategory(): Map<String, Any?> {
        val choices = listOf(linkedMapOf<String, Any?>("title" to "All", "type" to "all", "id" to "$PAY_METHOD_KEY=")) +
            PAY_METHODS.map { (code, name) -> linkedMapOf<String, Any?>("title" to name, "value" to code, "id" to "$PAY_METHOD_KEY=$code") }
        return linkedMapOf(
            "key" to PAY_METHOD_KEY,
            "name" to "Pay method",
            "groups" to listOf(linkedMapOf("title" to "Pay method", "attribute" to PAY_METHOD_KEY, "list" to choices)),
        )
    }
}
