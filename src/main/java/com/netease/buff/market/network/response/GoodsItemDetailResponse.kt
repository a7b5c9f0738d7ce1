package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.AssetExtraInfo
import com.squareup.moshi.Json

/**
 * One asset's details (`/api/market/item_detail`): its extra info with the stickers and their
 * values.
 */
class GoodsItemDetailResponse(
    @Json(name = "data") val item: Item
) : BaseResponse() {

    class Item(
        @Json(name = "info") val extraInfo: AssetExtraInfo
    )

    override fun isValid(): Boolean = true
}
