/*
 * Fetches sell-order statistics for one game, handing the game to GameApiRequest rather than
 * adding a query parameter here.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.userCenter.network.response.StoreStatsResponse

class StoreStatsRequest(game: String) : GameApiRequest<StoreStatsResponse>(requestMethod = Method.GET,
        endpoint = ApiEndpoints.sellOrderStat(),
        game = game)
