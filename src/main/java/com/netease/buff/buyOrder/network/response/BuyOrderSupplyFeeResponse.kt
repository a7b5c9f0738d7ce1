package com.netease.buff.buyOrder.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The fee the seller pays for supplying items to a buy order, and what they get after it.
 */
data class BuyOrderSupplyFeeResponse(@Json(name = "data") val data: Fee) : BaseResponse() {

    /**
     * @property fee the fee, as a price
     * @property income what the seller gets, the order's price for all items less the fee
     * @property text the fee as the seller reads it; null when the server sends none
     */
    data class Fee(
        @Json(name = "fee") val fee: String = "0",
        @Json(name = "income") val income: String? = null,
        @Json(name = "text") val text: String? = null
    )
}
