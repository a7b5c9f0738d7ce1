/*
 * Carries the Alipay free-pay state as a Moshi-parsed response whose validity rests on the nested
 * Data having a valid state. The raw state string is matched against the PayStatus ids to derive
 * opened, which Moshi neither reads nor writes.
 */
package com.netease.buff.pay_settings.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import cw.Validator
import api.BaseResponse
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class AlipayFreePayStateResponse(@Json(name = "data") val data: Data) : BaseResponse() {
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "alipay_account") val alipayAccount: String?,
        @Json(name = "sign_time") val signTime: String?,
        @Json(name = "state") val state: String,
        @Json(name = "state_text") val stateText: String?
    ) : UniqueIdentifiable {

        // Free pay counts as opened only when the state maps to SUCCESS
        @Json(ignore = true)
        val opened = PayStatus.values().firstOrNull { it.id == state } == PayStatus.SUCCESS

        override fun isValid() = Validator.validate("state", state)
    }

    override fun isValid() = data.isValid()

    /**
     * Ids are the strings expected in state; a state matching none of them leaves opened false.
     */
    enum class PayStatus(override val id: String) : Identifiable<String> {

        INIT("init"),
        SUCCESS("success"),
        PENDING("pending"),
        FAIL("fail")
    }
}
