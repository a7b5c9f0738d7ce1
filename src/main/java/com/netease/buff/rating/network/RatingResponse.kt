package com.netease.buff.rating.network

import api.BaseResponse
import com.squareup.moshi.Json

/** The answer to a player rating: the player's rating and rating count after it. */
data class RatingResponse(@Json(name = "data") val data: Data = Data()) : BaseResponse() {

    data class Data(
        @Json(name = "rating") val rating: String? = null,
        @Json(name = "rating_count") val ratingCount: String? = null
    )
}
