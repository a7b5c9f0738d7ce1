package brasavia

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.GameApiRequest
import http.NameValuePair

/**
 * Supplies the [assetIds] (in the order the server sorted them under [sortId]) of the Steam
 * account [steamId] in [game] to the highest buy orders, as trade mode [mode]; [activityId] names
 * the promotion the supply was made in, empty for none.
 */
class FastSupplyCreateRequest(
    game: String,
    steamId: String,
    sortId: String,
    assetIds: List<String>,
    mode: String,
    activityId: String,
) : GameApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = ApiEndpoints.fastSupplyCreate(),
    params = arrayOf(
        NameValuePair("sort_id", sortId),
        NameValuePair("assetids", assetIds.joinToString(",")),
        NameValuePair("mode", mode),
        NameValuePair("activity_id", activityId),
        NameValuePair("steamid", steamId)
    ),
    gameId = game,
    steamIdOverride = steamId
)
