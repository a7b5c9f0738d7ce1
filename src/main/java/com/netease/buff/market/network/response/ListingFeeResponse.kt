package com.netease.buff.market.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The fee for listing a batch of assets (`batchFeeV2`); [feeSummary] holds the text shown to the
 * seller.
 */
class ListingFeeResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    val feeSummary: FeeSummary
        get() = data.feeSummary

    data class Data(@Json(name = "fee_summary") val feeSummary: FeeSummary = FeeSummary())

    /** [text] is the fee as the seller reads it; null when the server sends none. */
    data class FeeSummary(@Json(name = "text") val text: String? = null)
}
