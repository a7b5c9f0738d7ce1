package com.netease.buff.userCenter.network.response

import api.BaseResponse
import com.netease.buff.R
import com.squareup.moshi.Json

/**
 * The payments made so far towards an order paid in parts, the latest first.
 */
data class SplitPayOrderInfoResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(@Json(name = "items") val orders: List<SplitPayOrderInfo> = emptyList()) {
        /** Same as [orders]. */
        val list: List<SplitPayOrderInfo>
            get() = orders
    }

    /** Same as [data]. */
    val payload: Data
        get() = data

    /**
     * One part payment: the order it pays, its state ("PAYING", "PAY_SUCCESS", "REFUNDING",
     * "REFUNDED", "FAILURE") and what the list shows for it.
     *
     * @property createdTime when it was made, in seconds
     */
    data class SplitPayOrderInfo(
        @Json(name = "id") val id: String,
        @Json(name = "type") val type: String,
        @Json(name = "state") val state: String,
        @Json(name = "state_text") val stateText: String,
        @Json(name = "pay_method_name") val payMethodName: String,
        @Json(name = "pay_method") val payMethod: String = "",
        @Json(name = "price") val price: String,
        @Json(name = "created_at") val createdTime: Long,
        @Json(name = "note") val note: String? = null
    ) {
        /** The colour (resource) the state text is shown in. */
        val stateColor: Int
            get() = when (state) {
                "PAYING" -> R.color.text_highlight
                "PAY_SUCCESS" -> R.color.success_text
                "FAILURE" -> R.color.error_text
                else -> R.color.text_secondary
            }
    }
}
