package com.netease.buff.news.network.response

import api.BaseResponse
import com.netease.buff.news.model.News
import com.squareup.moshi.Json

/** One news item (article or snippet) with its full content. */
data class NewsDetailResponse(
    @Json(name = "data") val data: News
) : BaseResponse() {
    override fun isValid(): Boolean = data.isValid()
}
