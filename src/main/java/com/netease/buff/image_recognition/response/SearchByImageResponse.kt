package com.netease.buff.image_recognition.response

import api.BaseResponse
import com.netease.buff.image_recognition.model.TargetItem
import com.netease.buff.market.model.MarketGoods
import com.squareup.moshi.Json

/**
 * What a picture search found: the items recognised in the picture ([Data.items], each naming its
 * goods in [Data.goodsInfos]) and goods that look alike ([Data.similarGoods]).
 */
class SearchByImageResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "items") val items: List<TargetItem> = emptyList(),
        @Json(name = "goods_infos") val goodsInfos: Map<String, MarketGoods> = emptyMap(),
        @Json(name = "similar_goods") val similarGoods: List<MarketGoods> = emptyList()
    )
}
