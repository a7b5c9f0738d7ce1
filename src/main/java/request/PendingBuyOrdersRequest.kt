package request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.MarketGoodsBuyOrdersResponse
import http.NameValuePair

/**
 * A page of the user's pending buy orders of [game], narrowed by [searchText] and the list's
 * [filters] (each sent as its own parameter); [steamId] picks the Steam account when the user has
 * several.
 */
class PendingBuyOrdersRequest(
    game: String,
    searchText: String = "",
    filters: Map<String, String> = emptyMap(),
    page: Int,
    pageSize: Int,
    steamId: String? = null
) : GameApiRequest<MarketGoodsBuyOrdersResponse>(
    url = ApiUrlBuilder.url("/api/market/buy_order/mine"),
    params = (listOfNotNull(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        searchText.takeIf { it.isNotBlank() }?.let { NameValuePair("search", it) }
    ) + filters.map { (key, value) -> NameValuePair(key, value) }).toTypedArray(),
    gameId = game,
    steamIdOverride = steamId
)
