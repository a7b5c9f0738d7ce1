package com.netease.buff.market.model.sell

import com.squareup.moshi.Json

/**
 * The auction terms the server proposes for an item put up for auction: the price bounds, the
 * bids so far and when it closes ([closingTime] seconds from [serverTime]).
 */
data class AuctionPreviewInfo(
    @Json(name = "closing_time") val closingTime: Long? = null,
    @Json(name = "min_price") val minPrice: Double = 0.0,
    @Json(name = "min_bid") val minBid: Double = 0.0,
    @Json(name = "server_time") val serverTime: Long = 0L,
    @Json(name = "fee_rate") val feeRate: Double? = null,
    @Json(name = "max_price") val maxPrice: Double = 0.0,
    @Json(name = "steam_price") val steamPrice: Double = 0.0,
    @Json(name = "bid_count") val bidCount: Int = 0,
    @Json(name = "max_bid_count") val maxBidCount: Int = 0,
    @Json(name = "max_sell_price") val maxSellPrice: Double = 0.0,
    @Json(name = "min_sell_price") val minSellPrice: Double = 0.0
) {
    /** The watermark price of the item, when positive; shown with the auction's prices. */
    @Transient
    var waterMarkPriceDetail: Double? = null
        private set

    fun setWaterMarkPriceDetail(price: Double?) {
        waterMarkPriceDetail = price
    }
}
