package com.netease.buff.market.search.network.response

import api.BaseResponse
import com.netease.buff.market.search.model.TaggedItem
import com.squareup.moshi.Json

/**
 * One page of the tagged items (stickers, patches, ...) that match a tag search.
 */
class TagSearchResponse(
    @Json(name = "data") val data: Data = Data()
) : BaseResponse() {

    class Data(
        @Json(name = "items") val items: List<TaggedItem> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    )
}
