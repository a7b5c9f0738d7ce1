package com.netease.buff.fast_auction.network.response

import api.BaseResponse
import com.squareup.moshi.Json
import model.BidDetailItem

/**
 * A page of the buyer's bid records on one auction (`/api/market/auction/buyer_bid_records`):
 * the settlement once there is one, the paid deposit, the buy-out and the bids, newest first.
 */
data class BidDetailRecordsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "settle_info") val settleInfo: BidDetailItem.SettleInfo? = null,
        @Json(name = "deposit_info") val depositInfo: BidDetailItem.DepositInfo? = null,
        @Json(name = "buyout_info") val buyoutInfo: BidDetailItem.BuyoutInfo? = null,
        @Json(name = "items") val items: List<BidDetailItem.BidInfo> = emptyList(),
        @Json(name = "can_give_up") val canGiveUp: Boolean = false,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    )
}
