package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/**
 * What an auction page tells the app through the JS bridge ("updateAuctionItemTab") when the bid
 * on an item changes: [id] names the auction order.
 */
data class WebAuctionBidPriceInfo(
    @Json(name = "id") val id: String = ""
)
