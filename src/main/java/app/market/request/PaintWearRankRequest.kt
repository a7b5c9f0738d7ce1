/*
 * Fetches a page of the paint-wear ranking for one goods item in a game by GET, with an optional
 * rank type and sort order. The query is built once in buildParams, and the request uses
 * TimeoutRetryPolicy.defaultPolicy().
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.PaintWearRankResponse
import http.NameValuePair

class PaintWearRankRequest(
    page: Int,
    pageSize: Int?,
    game: String,
    goodsId: String,
    rankType: Int?,
    orderType: String?
) : ApiRequest<PaintWearRankResponse>(
    method = Method.GET,
    params = buildParams(page, pageSize, game, goodsId, rankType, orderType),
    endPoint = ApiEndpoints.paintwearRank()
) {
    companion object {
        fun buildParams(
            page: Int,
            pageSize: Int?,
            game: String,
            goodsId: String,
            rankType: Int?,
            orderType: String?
        ): Array<NameValuePair> {
            // The order is page_num, optional page_size, game, goods_id, then optional rank_type
            // and order_type. Only null omits an optional value, so an empty orderType is still
            // sent. For page 1, pageSize null, rankType 2 and orderType null, the result is
            // page_num=1, game, goods_id, rank_type=2.
            val params = ArrayList<NameValuePair>()
            params.add(NameValuePair("page_num", page))
            if (pageSize != null) {
                params.add(NameValuePair("page_size", pageSize.toString()))
            }
            params.add(NameValuePair("game", game))
            params.add(NameValuePair("goods_id", goodsId))
            if (rankType != null) {
                params.add(NameValuePair("rank_type", rankType.toString()))
            }
            if (orderType != null) {
                params.add(NameValuePair("order_type", orderType))
            }
            return params.toTypedArray()
        }
    }

    init {
        // Default timeout retry policy from TimeoutRetryPolicy.defaultPolicy().
        this.retryPolicy = TimeoutRetryPolicy.defaultPolicy()
    }
}
