package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.MarketGoods
import com.squareup.moshi.Json

/**
 * The goods page's goods info (`/api/market/goods/info`): the market goods itself is the data.
 */
class MarketGoodsInfoResponse(
    @Json(name = "data") val data: MarketGoods
) : BaseResponse() {

    val goods: MarketGoods get() = data

    override fun isValid(): Boolean = data.isValid()
}
