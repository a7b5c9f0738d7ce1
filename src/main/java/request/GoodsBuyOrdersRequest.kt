package request

import com.netease.buff.core.ApiUrlBuilder
import api.BaseResponse
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.model.BuyOrder
import app.paging.PageInfo
import com.squareup.moshi.Json
import http.NameValuePair

/**
 * A page of the buy orders placed on the goods [goodsId] of [game], narrowed by the goods page's
 * side [filters] (each sent as its own parameter).
 */
class GoodsBuyOrdersRequest(
    game: String,
    goodsId: String,
    page: Int,
    pageSize: Int,
    filters: Map<String, String>
) : GameApiRequest<GoodsBuyOrdersResponse>(
    url = ApiUrlBuilder.url("/api/market/goods/buy_order"),
    params = (listOf(
        NameValuePair("goods_id", goodsId),
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize)
    ) + filters.map { (key, value) -> NameValuePair(key, value) }).toTypedArray(),
    gameId = game
)

/** A page of the buy orders on one goods. */
class GoodsBuyOrdersResponse(@Json(name = "data") val page: Page) : BaseResponse(), PageInfo.Pageable<BuyOrder> {

    override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.totalPage)

    override val items: List<BuyOrder> get() = page.items

    data class Page(
        @Json(name = "items") val items: List<BuyOrder> = emptyList(),
        @Json(name = "page_num") val pageNum: Int = 1,
        @Json(name = "total_count") val totalCount: Int = items.size,
        @Json(name = "total_page") val totalPage: Int = 1
    )
}
