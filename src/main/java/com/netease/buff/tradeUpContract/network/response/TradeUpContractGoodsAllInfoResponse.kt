package com.netease.buff.tradeUpContract.network.response

import api.BaseResponse
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.squareup.moshi.Json

/** The current goods info (price, rarity, wear range...) of a contract's ingredients and outcomes. */
class TradeUpContractGoodsAllInfoResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "ingredients") val ingredients: List<CustomizeGoods> = emptyList(),
        @Json(name = "outcomes") val outcomes: List<CustomizeGoods> = emptyList()
    ) {
        /** The info of the goods [goodsId] in style [styleId], looked up among both lists. */
        fun findGoodsInfo(goodsId: String, styleId: String?): CustomizeGoods? =
            (ingredients + outcomes).firstOrNull { it.goodsId == goodsId && it.styleId == styleId }
    }
}
