/*
 * Wraps the bargain returned when a bargain is created, and counts the response as valid only when
 * that bargain validates.
 */
package com.netease.buff.market.network.response

import com.netease.buff.market.model.bargains.Bargain
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import api.BaseResponse

@JsonClass(generateAdapter = true)
data class BargainCreationResponse(
        @Json(name = "data")
        val data: Bargain
): BaseResponse() {

    override fun isValid(): Boolean {
        return data.isValid()
    }

}
