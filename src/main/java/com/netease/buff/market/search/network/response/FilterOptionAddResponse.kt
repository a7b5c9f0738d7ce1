package com.netease.buff.market.search.network.response

import api.BaseResponse
import com.netease.buff.market.search.model.FilterOptionItem
import com.squareup.moshi.Json

/**
 * The filter configuration as saved (added or changed) on the server.
 */
class FilterOptionAddResponse(
    @Json(name = "data") val item: FilterOptionItem
) : BaseResponse()
