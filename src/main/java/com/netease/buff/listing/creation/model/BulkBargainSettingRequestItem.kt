package com.netease.buff.listing.creation.model

import com.squareup.moshi.Json

/**
 * The body of one bulk bargain setting: the [game] and, for each of [sellOrders], whether it takes
 * bargains and the lowest price the seller accepts.
 */
data class BulkBargainSettingRequestItem(
    @Json(name = "game") val game: String,
    @Json(name = "sell_orders") val sellOrders: List<BulkBargainSettingItem>
) {

    /** The bargain setting of one sell order; a null [reservePrice] leaves none set. */
    data class BulkBargainSettingItem(
        @Json(name = "sell_order_id") val sellOrderId: String,
        @Json(name = "allow_bargain") val allowBargain: Boolean,
        @Json(name = "seller_reserve_price") val reservePrice: String? = null
    )
}
