/*
 * A GET request for one page of trade-up contracts. The page number, page size, game and goods id
 * go out as the query fields page_num, page_size, game and goods_id. The reply's "data" object is
 * read into Page, which Response hands to the paging code as a PageInfo and a list of items.
 */
package app.goods.tabs

import api.BaseResponse
import app.endpoints.ApiEndpoints
import app.paging.PageInfo
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.tradeUpContract.model.TradeUpContractItem
import com.squareup.moshi.Json
import http.NameValuePair

/** Page [page] of the trade-up contracts of game [game] that use the goods [goodsId]. */
class GoodsContractListRequest(page: Int, pageSize: Int, game: String, goodsId: String) : ApiRequest<GoodsContractListRequest.Response>(
    Method.GET,
    ApiEndpoints.csgoTecTradeUpContractList(),
    arrayOf(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        NameValuePair("game", game),
        NameValuePair("goods_id", goodsId)
    )
) {
    /** A page of contracts. */
    class Response(@Json(name = "data") val page: Page) : BaseResponse(), PageInfo.Pageable<TradeUpContractItem> {
        /**
         * Built anew on each read from the total count, page number and page count, in that order.
         */
        override val pageInfo: PageInfo get() = PageInfo(page.totalCount, page.pageNum, page.pageCount)

        override val items: List<TradeUpContractItem> get() = page.items

        /**
         * Fields the server leaves out take defaults: no items, a total equal to the item count,
         * and page 1 of 1.
         */
        data class Page(
            @Json(name = "items") val items: List<TradeUpContractItem> = emptyList(),
            @Json(name = "total_count") val totalCount: Int = items.size,
            @Json(name = "page_num") val pageNum: Int = 1,
            @Json(name = "total_page") val pageCount: Int = 1
        )
    }
}
