/*
 * Wraps the "data" JSON object as an AssetInfo, and the response counts as valid only when that
 * AssetInfo reports itself valid.
 */
package com.netease.buff.inventory.network.response

import api.BaseResponse
import com.netease.buff.market.model.AssetInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssetParserResponse(

    @Json(name = "data") val assetInfo: AssetInfo

) : BaseResponse() {

    override fun isValid(): Boolean {
        return assetInfo.isValid()
    }

}
