package com.netease.buff.market.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.squareup.moshi.Json

/**
 * One page of auction history: the auctions as sell orders, with their goods and users.
 */
class AuctionHistoryResponse(
    @Json(name = "data") val page: AuctionSellOrdersResponse.Page
) : BaseResponse(), PageInfo.Pageable<SellOrder> {

    override fun isValid(): Boolean = SellOrder.prepareOrders(page.items, page.goodsInfos, page.users)

    override val pageInfo: PageInfo get() = page.pageInfo

    override val items: List<SellOrder> get() = page.items
}
