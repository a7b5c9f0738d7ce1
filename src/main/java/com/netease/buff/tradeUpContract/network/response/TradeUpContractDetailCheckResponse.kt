package com.netease.buff.tradeUpContract.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * Whether a contract may be published under the title checked; [Data.message] tells why not when
 * [Data.passed] is false.
 */
class TradeUpContractDetailCheckResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "passed") val passed: Boolean = false,
        @Json(name = "message") val message: String? = null
    )
}
