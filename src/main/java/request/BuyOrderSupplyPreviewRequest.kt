package request

import app.endpoints.ApiEndpoints
import app.endpoints.TimeoutRetryPolicy
import com.netease.buff.buyOrder.network.response.MarketBuyOrderSupplyPreviewResponse
import com.netease.buff.core.network.GameApiRequest
import http.NameValuePair

/**
 * Which items the user could supply to the buy order [buyOrderId] of [game]: from the backpack, or
 * ([manual]) from the Steam inventory of [steamId]; [forceRefresh] reloads the inventory from Steam.
 * [shortenTimeOut] (the goods page's rows, which ask once per source before opening the supply
 * page) sends the preview without a retry.
 */
class BuyOrderSupplyPreviewRequest(
    game: String,
    buyOrderId: String,
    manual: Boolean,
    forceRefresh: Boolean,
    steamId: String?,
    shortenTimeOut: Boolean = false
) : GameApiRequest<MarketBuyOrderSupplyPreviewResponse>(
    url = ApiEndpoints.buyOrderSupplyPreview(),
    params = listOfNotNull(
        NameValuePair("buy_order_id", buyOrderId),
        NameValuePair("mode", if (manual) "manual" else "auto"),
        NameValuePair("force", if (forceRefresh) "1" else "0"),
        steamId?.let { NameValuePair("steamid", it) }
    ).toTypedArray(),
    gameId = game,
    steamIdOverride = steamId
) {
    init {
        if (shortenTimeOut) {
            setRetryPolicy(TimeoutRetryPolicy(maxRetryCount = 0))
        }
    }
}
