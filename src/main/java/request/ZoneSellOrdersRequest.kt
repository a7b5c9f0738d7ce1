package request

import app.market.request.MarketGoodsListRequest
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.SellingOrdersResponse

/**
 * A page of the sell orders of a market zone, from the zone's own list [api] (a full URL), for
 * [game], searched with [searchText] and [filters] like the market's lists.
 */
class ZoneSellOrdersRequest(game: String, page: Int, pageSize: Int, searchText: String?, filters: Map<String, String>, api: String) :
    GameApiRequest<SellingOrdersResponse>(Method.GET, api, MarketGoodsListRequest.buildParams(page, pageSize, searchText, filters), null, null, game)
