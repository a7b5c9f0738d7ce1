package com.netease.buff.bargain.network.response

import api.BaseResponse
import com.squareup.moshi.Json

/**
 * The current figures of some bargains, by id: when each was made and how many seconds it has
 * left, for the timers of the bargain lists.
 */
data class BargainsInfoResponse(
    @Json(name = "data") val result: Result
) : BaseResponse() {

    data class Result(
        @Json(name = "items") val bargains: List<Info> = emptyList()
    )

    data class Info(
        @Json(name = "id") val id: String,
        @Json(name = "created_at") val createdAtSeconds: Long = 0L,
        @Json(name = "price") val price: Long = 0L,
        @Json(name = "remaining_seconds") val remainingSeconds: Long = 0L
    )
}
