/*
 * Models a withhold query result: Moshi fills Data, whose raw state is mapped to WithholdState
 * when Data is built. The response's validity is delegated to Data's check of the two required
 * strings, while the logon id and sign time are optional and become null when absent.
 */
package com.netease.buff.bank_card.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import cw.Validator
import cw.Identifiable

import api.BaseResponse
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class AlipayWithholdQueryResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    override fun isValid() = data.isValid()

    @JsonClass(generateAdapter = true)
    data class Data(
            @Json(name = "alipay_logon_id") val alippayLogonId: String? = null,
            @Json(name = "sign_time") val signTime: String? = null,
            @Json(name = "state") val stateRaw: String,
            @Json(name = "state_text") val stateText: String
    ) : UniqueIdentifiable {
        // The match runs once per Data; an unlisted raw state such as "cancelled" yields null
        // rather than an error.
        val state = WithholdState.values().firstOrNull { it.id == stateRaw }

        override fun isValid(): Boolean {
            return Validator.checkString("state", stateRaw) &&
                    Validator.checkString("state_text", stateText)
        }
    }

    enum class WithholdState(override val id: String) : Identifiable<String> {
        PENDING("pending"),
        SUCCESS("success"),
        FAIL("fail");
    }
}
