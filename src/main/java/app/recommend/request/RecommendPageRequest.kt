/*
 * Describes a GET to the personalized recommendation endpoint, paged by page_num and page_size for
 * the given game.
 */
package app.recommend.request

import recommend.RecommendPageType
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.recommend.network.response.RecommendationResponse
import http.NameValuePair

/**
 * Unlike RecommendGoodsRequest, this sends a page_name, which may be null, instead of a goods_id.
 */
class RecommendPageRequest(
    page: Int,
    pageSize: Int,
    game: String,
    recommendPageName: String?,
    recommendType: RecommendPageType
) : ApiRequest<RecommendationResponse>(
    Method.GET,
    ApiEndpoints.personalizedRecommendation(),
    arrayOf(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        NameValuePair("game", game),
        NameValuePair("page_name", recommendPageName),
        NameValuePair("reco_type", recommendType.value)
    )
)
