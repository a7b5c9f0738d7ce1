package com.netease.buff.market.search.network.response

import api.BaseResponse
import com.netease.buff.market.search.model.FilterOptionItem
import com.squareup.moshi.Json

/**
 * The filter configurations the user saved for one game and origin.
 */
class FilterOptionResponse(
    @Json(name = "data") val data: Data = Data()
) : BaseResponse() {

    class Data(
        @Json(name = "items") val items: List<FilterOptionItem> = emptyList()
    )
}
