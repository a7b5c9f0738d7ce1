package com.netease.buff.market.network.response

import api.BaseResponse
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json

/**
 * A page of the auction zone: auction sell orders of one zone tab, with their goods and sellers.
 */
class SeldeLixResponse(
    @Json(name = "data") val sellOrderPage: SellingOrdersResponse.Page
) : BaseResponse() {

    /** Valid when every order, its goods and its seller are (see [SellOrder.prepareOrders]). */
    override fun isValid(): Boolean = SellOrder.prepareOrders(sellOrderPage.items, sellOrderPage.goodsInfos, sellOrderPage.users)
}
