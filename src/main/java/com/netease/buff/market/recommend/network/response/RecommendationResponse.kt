/*
 * One page of recommended goods; items defaults to an empty list, and an entry may hold null
 * goods, which the views drop or leave blank.
 */
package com.netease.buff.market.recommend.network.response

import api.BaseResponse
import com.netease.buff.market.recommend.model.RecommendGoodsItem
import com.squareup.moshi.Json

/**
 * A page of recommended goods.
 */
class RecommendationResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "items") val items: List<RecommendGoodsItem> = emptyList()
    )
}
