package com.netease.buff.bargain.network.response

import api.BaseResponse
import com.netease.buff.market.model.bargains.BargainingGoods
import com.squareup.moshi.Json

/**
 * A page of the seller's listings that have received bargains, each with its bargains;
 * [Data.total] counts the bargained listings on all pages.
 */
data class BargainsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "items") val items: List<BargainingGoods> = emptyList(),
        @Json(name = "total_count") val total: Int = 0,
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_page") val totalPage: Int = 1
    )
}
