package com.netease.buff.discovery.match.network.response

import api.BaseResponse
import com.netease.buff.discovery.match.model.Match
import com.squareup.moshi.Json

/** The detail of one match: the match with its teams, score and event. */
data class MatchDetailResponse(@Json(name = "data") val data: Page) : BaseResponse() {

    val page: Page get() = data

    data class Page(
        @Json(name = "detail") val detail: Detail = Detail()
    )

    data class Detail(
        @Json(name = "match") val match: Match? = null
    ) {
        /** Whether there is a match to show. */
        fun hasContent(): Boolean = match != null
    }
}
