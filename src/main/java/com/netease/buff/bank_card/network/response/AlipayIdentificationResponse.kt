/*
 * Moshi model for the reply that starts identification. Its validity is delegated to Data, which
 * needs three of its four strings to pass Validator.checkString. The version string stays raw, and
 * VerifyType lists the known codes.
 */
package com.netease.buff.bank_card.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import cw.Validator

import sv.ValueProvider

import api.BaseResponse
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class AlipayIdentificationResponse(@Json(name = "data") val data: Data) : BaseResponse() {
    companion object {}

    override fun isValid() = data.isValid()

    @JsonClass(generateAdapter = true)
    data class Data(
            @Json(name = "zhima_cert_id") val zhimaCertId: String,
            @Json(name = "cert_id") val certId: String,
            @Json(name = "cert_url") val certUrl: String,
            @Json(name = "version") val verifyType: String
    ) : UniqueIdentifiable {
        // certId is left out of this check. The && chain stops at the first field that fails, so
        // later fields are not reported.
        override fun isValid(): Boolean {
            return Validator.checkString("zhima_cert_id", zhimaCertId) &&
                    Validator.checkString("cert_url", certUrl) &&
                    Validator.checkString("version", verifyType)
        }
    }

    enum class VerifyType(override val value: String) : ValueProvider {
        ALI_APP("V2"),
        ALI_FACE("V4");
    }
}
