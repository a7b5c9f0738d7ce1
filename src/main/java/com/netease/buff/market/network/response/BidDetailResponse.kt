package com.netease.buff.market.network.response

import api.BaseResponse
import app.auction.BidStatus
import com.squareup.moshi.Json

/**
 * The buyer's standing on one auction (`/api/market/auction/buyer_detail`): the state of the
 * buyer's bid and its deposit, the deposit to pay before a first bid, and the version of the
 * auction's state, which changes with every bid.
 */
data class BidDetailResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    /**
     * [state] is null while the buyer has not joined the auction; [depositId] names the deposit
     * payment once one was started.
     */
    data class Data(
        @Json(name = "state") val state: BidStatus? = null,
        @Json(name = "deposit_id") val depositId: String? = null,
        @Json(name = "deposit_price") val depositPrice: String? = null,
        @Json(name = "state_version") val stateVersion: Long? = null
    )
}
