package com.netease.buff.csgo.collections.response

import api.BaseResponse
import app.paging.PageInfo
import com.netease.buff.market.network.response.MarketGoodsRelatedItemsResponse
import com.squareup.moshi.Json

/**
 * The containers (cases, collections) a CS2 goods comes in (`/api/market/csgo_goods_containers`),
 * all in one page.
 */
class MarketGoodsRelatedCollectionsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse(), PageInfo.Pageable<MarketGoodsRelatedItemsResponse.ContainerGoods> {

    override val pageInfo: PageInfo get() = PageInfo(data.containers.size, 1, 1)

    override val items: List<MarketGoodsRelatedItemsResponse.ContainerGoods> get() = data.containers

    /**
     * Read by [MarketGoodsRelatedCollectionsResponse_DataJsonAdapter]: [isContainer] tells whether
     * the goods is itself a container, [containerType] which kind.
     */
    data class Data(
        @Json(name = "containers") val containers: List<MarketGoodsRelatedItemsResponse.ContainerGoods>,
        @Json(name = "is_container") val isContainer: Boolean = false,
        @Json(name = "container_type") val containerType: String
    )
}
