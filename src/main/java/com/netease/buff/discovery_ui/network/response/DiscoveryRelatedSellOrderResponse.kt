package com.netease.buff.discovery_ui.network.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.model.SellOrder

/** The sell orders attached to a post or comment, shown as one page. */
class DiscoveryRelatedSellOrderResponse(val sellOrders: List<SellOrder>) : BaseResponse(), PageInfo.Pageable<SellOrder> {

    override val items: List<SellOrder> get() = sellOrders

    override val pageInfo: PageInfo get() = PageInfo(sellOrders.size, 1, 1)
}
