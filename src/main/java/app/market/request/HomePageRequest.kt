/*
 * Fetches the index page for a game. When that game is still the current one on reply, it hands
 * the page to MarketTabs to build the market tabs.
 */
package app.market.request

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.netease.buff.core.network.ApiRequest

import android.content.res.Resources
import app.endpoints.ApiEndpoints
import app.endpoints.TimeoutRetryPolicy
import app.market.filter.MarketTabs
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.HomePageResponse

class HomePageRequest(val gameId: String, private val resources: Resources) :
    GameApiRequest<HomePageResponse>(
        Method.GET,
        ApiEndpoints.indexPage(),
        gameId = gameId
    ) {

    init {
        retryPolicy = TimeoutRetryPolicy()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<HomePageResponse> {
        // Runs the raw response through ApiRequest.parse with 2 before the superclass parses it.
        return super.parseNetworkResponse(ApiRequest.parse(response, 2))
    }

    override fun onDataReceived(data: HomePageResponse) {
        // The superclass handles the data first. The tabs are updated only if
        // PersistentConfig.currentGame still equals gameId, so a late reply for another game
        // leaves them alone.
        super.onDataReceived(data)
        if (gameId == PersistentConfig.currentGame) {
            MarketTabs.onPageResponse(data.page, gameId, resources)
        }
    }
}
