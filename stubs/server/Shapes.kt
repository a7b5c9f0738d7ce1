/*
 * Stand-in for the app's API server: the JSON shapes of its records, with the field names that
 * the app's response models read (their generated *JsonAdapter files).
 */
package server

import java.math.BigDecimal

object Shapes {

    /** `account/model/User`. */
    fun user(state: ServerState, user: ServerState.User): Map<String, Any?> = linkedMapOf<String, Any?>(
        "id" to user.id,
        "nickname" to user.nickname,
        "nickname_remaining" to state.nicknameRemaining(user),
        "mobile" to user.mobile,
        "email" to user.email,
        "avatar" to user.avatar,
        "steamid" to user.steamId,
        "trade_url" to user.tradeUrl,
        "allow_social_push" to user.allowSocialPush,
        "allow_social_push_extra" to user.allowSocialPushExtra,
        "realname_verified" to (user.realName != null),
        "allow_image_search" to ImageSearchRoutes.allows(state, user),
        "show_leaderboard" to user.trendsShown,
        "switches" to user.switches,
    ).also { it.putAll(state.userPreferences[user.id].orEmpty()) }

    /**
     * `market/model/BasicUser` of [user] as [viewerId] sees it: with the memberships, the activity
     * level and the tag, and the remark the viewer gave the user.
     */
    fun basicUser(state: ServerState, user: ServerState.User, viewerId: String?): Map<String, Any?> = linkedMapOf(
        "user_id" to user.id,
        "nickname" to user.nickname,
        "avatar" to user.avatar,
        "v_types" to user.vipTypes,
        "active_level" to state.userMeta[user.id]?.get("active_level"),
        "tag" to user.tag,
        "remark" to viewerId?.let { state.userRemarks[it]?.get(user.id) },
    )

    /** The basic goods info (icon, Steam price and the goods' tags) that goods rows show. */
    fun goodsInfo(state: ServerState, goods: ServerState.Goods): Map<String, Any?> = linkedMapOf(
        "icon_url" to goods.iconUrl,
        "original_icon_url" to goods.iconUrl,
        "steam_price" to goods.steamPrice,
        "steam_price_cny" to goods.steamPrice,
        "info" to mapOf("tags" to InventoryRoutes.tags(state, goods.id)),
        "card_mode_enabled" to goods.cardMode,
        "show_sticker_filter" to FilterConfigRoutes.listedItems(state, goods).any { it.stickers.isNotEmpty() },
        "show_patch_filter" to FilterConfigRoutes.listedItems(state, goods).any { it.patches.isNotEmpty() },
    )

    /** A goods as `goods_infos` maps hold it (keyed by id). */
    fun goodsSummary(state: ServerState, goods: ServerState.Goods): Map<String, Any?> = linkedMapOf(
        "id" to goods.id,
        "appid" to state.game(goods.game)?.appId,
        "game" to goods.game,
        "name" to goods.name,
        "market_hash_name" to goods.marketHashName,
        "icon_url" to goods.iconUrl,
        "original_icon_url" to goods.iconUrl,
        "steam_price" to goods.steamPrice,
        "steam_price_cny" to goods.steamPrice,
        "tags" to InventoryRoutes.tags(state, goods.id),
        "goods_info" to goodsInfo(state, goods),
    )

    /**
     * `market/model/MarketGoods`: prices and counts come from the sell and buy orders on the
     * goods, so they change as orders are listed, bought or cancelled (bidding goods carry their
     * lowest price as `market_min_price`).
     */
    fun marketGoods(state: ServerState, goods: ServerState.Goods, userId: String?): Map<String, Any?> {
        val selling = state.onSale(goods.id)
        val buying = state.buying(goods.id)
        val prices = selling.map { BigDecimal(it.price) }
        return linkedMapOf(
            "appid" to state.game(goods.game)?.appId,
            "bookmarked" to (userId != null && state.bookmarks[userId]?.contains(goods.id) == true),
            "buy_max_price" to (buying.maxOfOrNull { BigDecimal(it.price) } ?: BigDecimal.ZERO).toPlainString(),
            "buy_num" to buying.sumOf { it.num },
            "game" to goods.game,
            "goods_info" to goodsInfo(state, goods),
            "id" to goods.id,
            "market_hash_name" to goods.marketHashName,
            "name" to goods.name,
            "sell_min_price" to (prices.minOrNull() ?: BigDecimal.ZERO).toPlainString(),
            "sell_max_price" to (prices.maxOrNull() ?: BigDecimal.ZERO).toPlainString(),
            "market_min_price" to if (goods.bidding) prices.minOrNull()?.toPlainString() else null,
            "sell_num" to selling.size,
            "has_paintwear_rank" to selling.any { it.paintWear != null },
            "has_bundle_inventory_order" to PackageDealRoutes.packagesHolding(state, goods.id).isNotEmpty(),
            "rent_num" to selling.count { it.rent != null },
            "support_name_tag" to FilterConfigRoutes.listedItems(state, goods).any { it.nameTag != null },
            "steam_market_url" to "https://steamcommunity.com/market/listings/${state.game(goods.game)?.appId}/${goods.marketHashName}",
            *GoodsPageRoutes.pageFields(state, goods),
        )
    }

    /** `market/model/SellOrder`. */
    fun sellOrder(state: ServerState, order: ServerState.SellOrder): Map<String, Any?> {
        val goods = state.goods.getValue(order.goodsId)
        val appId = state.game(goods.game)?.appId
        val stickers = InventoryRoutes.stickersOn(state, order.assetId)
        return linkedMapOf(
            "appid" to appId,
            // The seller's remark on the listed asset (RemarkRoutes), as the app's AssetExtraRemark reads it.
            "asset_extra" to state.assetRemarks[order.assetId]?.let { linkedMapOf("remark" to it) },
            "asset_info" to linkedMapOf(
                "assetid" to order.assetId,
                "appid" to appId,
                "contextid" to "2",
                "goods_id" to goods.id,
                "classid" to goods.id,
                "instanceid" to "0",
                "paintwear" to order.paintWear,
                // The listed item's stickers, and its grade where it has one.
                "info" to linkedMapOf("stickers" to stickers.takeIf { it.isNotEmpty() }?.map(InventoryRoutes::sticker),
                    "metaphysic" to state.inventory.grades[order.assetId]?.let { (name, color) -> mapOf("data" to mapOf("name" to name, "color" to color)) }),
            ),
            "sticker_premium" to InventoryRoutes.stickerPremium(state, order),
            "created_at" to order.createdAt,
            "description" to order.description,
            "fee" to state.fee(order.price),
            "game" to goods.game,
            "goods_id" to goods.id,
            "id" to order.id,
            "mode" to order.mode,
            "price" to order.price,
            "state" to order.state,
            "updated_at" to order.updatedAt,
            "user_id" to order.sellerId,
            "paintwear" to order.paintWear,
            "allow_bargain" to order.allowBargain,
            "allow_bargain_chat" to order.allowBargainChat,
            "rent_order" to order.rent?.let { linkedMapOf("unit_price" to it.unitPrice, "min_day" to it.minDays, "max_day" to it.maxDays, "deposit" to it.deposit) },
            // How many of its goods are on sale, and its review.
            "sell_num" to state.onSale(goods.id).size,
            "review_state" to order.reviewState,
        )
    }

    /** A page of a list: the items and the paging fields. */
    fun <T> page(all: List<T>, pageNum: Int, pageSize: Int, extra: Map<String, Any?> = emptyMap(), shape: (T) -> Any?): Map<String, Any?> {
        val size = pageSize.coerceAtLeast(1)
        val from = ((pageNum - 1) * size).coerceIn(0, all.size)
        val to = (from + size).coerceAtMost(all.size)
        return linkedMapOf<String, Any?>(
            "items" to all.subList(from, to).map(shape),
            "page_num" to pageNum,
            "page_size" to size,
            "total_count" to all.size,
            "total_page" to (all.size + size - 1) / size,
        ).also { it.putAll(extra) }
    }
}
