/*
 * Moshi model for the reply to a single market buy order status check. The response is valid when
 * its data's state string is non-empty.
 */
package com.netease.buff.userCenter.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import sv.ValueProvider
import api.BaseResponse
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class MarketBuyOrderStatusCheckResponse(
    @Json(name = "data")
    val data: Data
) : BaseResponse() {
    override fun isValid(): Boolean {
        return data.isValid()
    }

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "state")
        val state: String,

        @Json(name = "pay_expire_timeout")
        val payExpireTimeoutSecondsOriginal: Long? = null
    ) : UniqueIdentifiable {
        override fun isValid(): Boolean {
            return Validator.validateNotEmpty("state", state)
        }
    }

    /**
     * Data.state stays a raw string that isValid never compares with these codes, so other codes
     * also pass.
     */
    enum class BuyOrderState(override val value: String) : ValueProvider {
        PAYING("6"),
        PAID_FAILED("7"),
        CREATE_SUCCESS("1")
    }
}
