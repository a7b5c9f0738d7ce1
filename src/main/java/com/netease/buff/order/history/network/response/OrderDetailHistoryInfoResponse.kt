package com.netease.buff.order.history.network.response

import api.BaseResponse
import com.netease.buff.market.model.BillOrder
import com.squareup.moshi.Json

/**
 * One bill order read for its detail page (manual confirmation), with its goods and users
 * attached by [Data.billOrder].
 */
data class OrderDetailHistoryInfoResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    data class Data(
        @Json(name = "bill_order") val order: BillOrder,
        @Json(name = "goods_infos") val goodsInfos: Map<String, com.netease.buff.market.model.Goods> = emptyMap(),
        @Json(name = "user_infos") val userInfos: Map<String, com.netease.buff.market.model.BasicUser> = emptyMap()
    ) {
        /** The order, with its goods, buyer and seller taken from the maps. */
        val billOrder: BillOrder
            get() = order.also {
                it.goods = goodsInfos[it.goodsId]
                it.buyer = it.buyerUid?.let { uid -> userInfos[uid] }
                it.seller = it.sellerUid?.let { uid -> userInfos[uid] }
            }
    }
}
