package com.netease.buff.bargain.network.model

import app.paging.UniqueIdProvider
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.squareup.moshi.Json

/**
 * One bargain chat in the received or sent chat list: the sell order bargained on, the last
 * message and its time ([sendAt], seconds), the unread count and whether the user pinned it
 * ([isTop]). The list response fills in [goods], [buyer] and [seller] from its maps.
 */
data class BargainChat(
    @Json(name = "id") val id: String,
    @Json(name = "appid") val appId: String? = null,
    @Json(name = "sell_order_id") val orderId: String,
    @Json(name = "goods_id") val goodsId: String? = null,
    @Json(name = "buyer_id") val buyerId: String? = null,
    @Json(name = "seller_id") val sellerId: String? = null,
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "price") val price: String = "0",
    @Json(name = "last_message") val lastMessage: String? = null,
    @Json(name = "last_message_color") val lastMessageColor: String? = null,
    @Json(name = "send_at") val sendAt: Long = 0L,
    @Json(name = "updated_at") val updateTime: Long = 0L,
    @Json(name = "unread_count") val unreadCount: Int = 0,
    @Json(name = "is_top") val isTop: Boolean = false
) : UniqueIdProvider {

    @Json(name = "__android_goods")
    var goods: Goods? = null

    @Json(name = "__android_buyer")
    var buyer: BasicUser? = null

    @Json(name = "__android_seller")
    var seller: BasicUser? = null

    override val uniqueId: String get() = id
}
