package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.trending.network.response.TrendingGoodsPeriodsResponse
import http.NameValuePair
import requests.TrendingValues.TrendingValueType

/**
 * The periods the trends of [game] can be shown over when ranked by [type], and the default one;
 * the type goes out as "type".
 */
class TrendingGoodsPeriodsRequest(type: TrendingValueType, game: String) : GameApiRequest<TrendingGoodsPeriodsResponse>(
    Method.GET,
    ApiEndpoints.leaderboardPeriods(),
    arrayOf(NameValuePair("type", type.value)),
    gameId = game
)
