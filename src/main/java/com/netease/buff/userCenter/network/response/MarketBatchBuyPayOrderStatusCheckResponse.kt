/*
 * Moshi model for the reply to a batch buy payment status check. Validity is passed to Data, whose
 * check always returns true, so a null state, timeout or paying count still passes.
 */
package com.netease.buff.userCenter.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import api.BaseResponse
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class MarketBatchBuyPayOrderStatusCheckResponse(
    @Json(name = "data")
    val data: Data
) : BaseResponse() {
    override fun isValid(): Boolean {
        return data.isValid()
    }

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "state")
        val state: PayOrderState?,

        @Json(name = "pay_expire_timeout")
        val payExpireTimeoutSecondsOriginal: Long? = null,

        /** How many of the batch's orders are still being paid. */
        @Json(name = "paying_count")
        val payingCount: Long? = null
    ) : UniqueIdentifiable {
        override fun isValid(): Boolean {
            return true
        }
    }

    /**
     * The ids do not follow declaration order: PAY_SUCCESS is "2" and PAID_FAILED is "3". Match on
     * id, not ordinal.
     */
    enum class PayOrderState(override val id: String) : Identifiable<String> {
        PAYING("1"),
        PAID_FAILED("3"),
        PAY_SUCCESS("2"),
        PAY_REFUNDING("4"),
        PAY_REFUNDING_SUCCESS("5")
    }
}
