/*
 * Moshi-mapped notice about a Steam request made by a page, in which only type and req are
 * required.
 */
package com.netease.buff.widget.web.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class SteamRequestNotifyParams(
    @Json(name = "type") val type: String,
    @Json(name = "req") val requestUrl: String,
    @Json(name = "params") val params: String? = null,
    @Json(name = "status_code") val statusCode: String? = null,
    @Json(name = "response") val response: String? = null
) : UniqueIdentifiable {

    /**
     * Optional params, statusCode and response are not checked and may be null.
     */
    override fun isValid() = Validator.validate("type", type) && Validator.validate("req", requestUrl)
}
