package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * The fee the market charges for selling a batch of items at the given prices
 * (`/api/market/batch/fee`).
 */
class SellingFeeResponse(@Json(name = "data") val data: Fee) : BaseResponse() {

    fun getFee(): Fee = data

    /**
     * [sellingFee] is the total fee for the batch as a decimal string; [points] the reward points
     * the sale earns. [key] is the price limit above which the commission rule applies, [enabled]
     * whether that rule is on, and [entry] a page to open instead of picking an item.
     */
    data class Fee(
        @Json(name = "total_fee") val sellingFee: String = "0",
        @get:JvmName("getPointsValue") @Json(name = "points") val points: Long? = null,
        @Json(name = "key") val key: String? = null,
        @Json(name = "enabled") val enabled: Boolean? = null,
        @Json(name = "entry") val entry: Entry? = null
    ) {
        fun getAmount(): String = sellingFee

        fun getPoints(): Long? = points
    }
}
