package sortrequest

import api.BaseResponse
import app.endpoints.ApiEndpoints
import app.sell2.InventoryItem
import com.netease.buff.core.network.GameApiRequest
import com.squareup.moshi.Json
import http.NameValuePair

/**
 * Asks the server in which order the fast-supply [items] of [game] go to the buyers, from the
 * inventory (context [contextId]) of the Steam account [steamId]. The answer is the supply's id
 * and its asset ids in that order.
 */
class FastSupplySortAssetsRequest(
    items: List<InventoryItem>,
    game: String,
    steamId: String,
    contextId: String,
) : GameApiRequest<FastSupplySortAssetsRequest.Response>(
    method = Method.POST,
    url = ApiEndpoints.fastSupplySortAssets(),
    params = arrayOf(
        NameValuePair("assetids", items.joinToString(",") { it.asset.info.assetId }),
        NameValuePair("contextid", contextId),
        NameValuePair("steamid", steamId)
    ),
    gameId = game,
    steamIdOverride = steamId
) {

    /** The sort result is the response's "data". */
    class Response(@Json(name = "data") val sortResult: SortResult) : BaseResponse()

    /** [sortId] names the supply; [assetIds] are the assets in the order they go. */
    class SortResult(
        @Json(name = "sort_id") val sortId: String,
        @Json(name = "assetids") val assetIds: List<String> = emptyList()
    )
}
