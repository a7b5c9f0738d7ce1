package com.netease.buff.text_search.model

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The suggestions of the server for a search text.
 */
class SearchSuggestResponse(
    @Json(name = "data") val data: Data = Data()
) : BaseResponse() {

    /** The suggestions, in the order to show them. */
    val items: List<SuggestItem.Base> get() = data.suggestions

    class Data(
        @Json(name = "suggestions") val suggestions: List<SuggestItem.Base> = emptyList()
    )
}
