package com.netease.buff.market.model.auction

import com.squareup.moshi.Json

/**
 * One asset put up for auction, as the auction creation request sends it: which asset of the
 * Steam inventory ([assetId], [classId], [instanceId], [contextId]) and of which goods.
 */
data class AuctionListingAsset(
    @Json(name = "assetid") val assetId: String,
    @Json(name = "classid") val classId: String,
    @Json(name = "instanceid") val instanceId: String,
    @Json(name = "contextid") val contextId: String,
    @Json(name = "goods_id") val goodsId: String
)
