package api

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.inventory.mode.BuyMaxPriceData
import com.squareup.moshi.Json
import http.NameValuePair

/**
 * Asks the highest buy-order prices of the fast-supply assets [assetIds] of [game]; with
 * [onlyAutoAccept], only of the buy orders that accept automatically. [steamId] names the
 * user's Steam account whose inventory it is.
 */
class FastSupplyBuyMaxPriceRequest(
    game: String,
    assetIds: List<String>,
    onlyAutoAccept: Boolean,
    steamId: String?
) : GameApiRequest<FastSupplyBuyMaxPriceRequest.Response>(
    method = Method.GET,
    url = ApiEndpoints.fastSupplyBuyMaxPrice(),
    params = arrayOf(
        NameValuePair("assetids", assetIds.joinToString(",")),
        NameValuePair("only_auto_accept", if (onlyAutoAccept) "1" else "0")
    ),
    gameId = game,
    steamIdOverride = steamId
) {

    /** The prices found, under "data". */
    class Response(@Json(name = "data") val data: Data) : BaseResponse()

    /** The price of each asset the server knows one for. */
    class Data(@Json(name = "items") val items: List<BuyMaxPriceData> = emptyList())
}
