/*
 * Describes a paged GET to the goods recommendation endpoint for recommendations tied to a single
 * goods item within a game.
 */
package app.recommend.request

import recommend.RecommendPageType as RecommendGoodsType
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.recommend.network.response.RecommendationResponse
import http.NameValuePair

/**
 * reco_type is sent as recommendType.value, and the page is sent as page_num.
 */
class RecommendGoodsRequest(
    page: Int,
    pageSize: Int,
    game: String,
    recommendType: RecommendGoodsType,
    goodsId: String
) : ApiRequest<RecommendationResponse>(
    Method.GET,
    ApiEndpoints.goodsRecommendation(),
    arrayOf(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        NameValuePair("game", game),
        NameValuePair("goods_id", goodsId),
        NameValuePair("reco_type", recommendType.value)
    )
)
