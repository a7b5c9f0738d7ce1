package request

import app.endpoints.ApiEndpoints
import app.listing.router.TrendingBoardType
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.trending.network.response.TrendingGoodsPeriodsResponse
import http.NameValuePair

/**
 * The periods a trending board of [game] can be shown over, and the default one; the board goes
 * out as "board_type".
 */
class TrendingPeriodsRequest(boardType: TrendingBoardType.BoardType, game: String) : GameApiRequest<TrendingGoodsPeriodsResponse>(
    Method.GET,
    ApiEndpoints.leaderboardPeriods(),
    arrayOf(NameValuePair("board_type", boardType.getTypeValue())),
    gameId = game
)
