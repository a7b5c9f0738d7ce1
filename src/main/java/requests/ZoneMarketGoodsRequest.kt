package requests

import app.market.request.MarketGoodsListRequest
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.MarketGoodsResponse

/**
 * A page of the goods of a market zone, from the zone's own list [api] (a full URL), for [game],
 * searched with [searchText] and [filters] like the market's goods list.
 */
class ZoneMarketGoodsRequest(game: String, page: Int, pageSize: Int, searchText: String?, filters: Map<String, String>, api: String) :
    GameApiRequest<MarketGoodsResponse>(Method.GET, api, MarketGoodsListRequest.buildParams(page, pageSize, searchText, filters), null, null, game)
