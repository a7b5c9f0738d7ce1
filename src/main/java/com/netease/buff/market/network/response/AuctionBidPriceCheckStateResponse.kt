package com.netease.buff.market.network.response

import api.BaseResponse
import app.auction.BidStatus
import com.squareup.moshi.Json

/**
 * The state of a bid's deposit payment, as the buyer-deposit state check answers it.
 */
data class AuctionBidPriceCheckStateResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    /** [state] is null while the server has no state for the bid yet. */
    data class Data(@Json(name = "state") val state: BidStatus? = null)
}
