/*
 * Parses the server's upload-token reply and judges it by whether a token came back.
 */
package com.netease.buff.widget.util.uploadToken

import api.BaseResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The token that authorises one image upload.
 */
@JsonClass(generateAdapter = true)
data class ImageUploadGenTokenResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "token") val token: String
    )

    /**
     * A response whose token is the empty string counts as invalid.
     */
    override fun isValid(): Boolean = data.token.isNotEmpty()
}
