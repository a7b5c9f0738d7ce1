package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.PayMethodInfo
import com.squareup.moshi.Json

/**
 * The check before paying an order in parts: the range one part may take, amounts offered as
 * quick picks and the pay methods a part can be paid with.
 */
data class SplitPayPreCheckResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "min_amount") val minAmount: Double,
        @Json(name = "max_amount") val maxAmount: Double,
        @Json(name = "quick_amounts") val quickAmounts: List<String> = emptyList(),
        @Json(name = "pay_methods") val payMethods: List<PayMethodInfo> = emptyList()
    ) {
        /** Whether the pay page may group the methods: some of them are folded. */
        fun autoGroupable(): Boolean = payMethods.any { it.fold }
    }
}
