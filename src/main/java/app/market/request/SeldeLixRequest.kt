package app.market.request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.SeldeLixResponse

/**
 * One page of an auction zone tab: [path] is the tab's API path, sent with the current game, the
 * page, the search text and the filters.
 */
class SeldeLixRequest(path: String, page: Int, pageSize: Int, filters: Map<String, String>, searchText: String) :
    ApiRequest<SeldeLixResponse>(
        Method.GET, ApiUrlBuilder.getApiUrl(path),
        SellingOrdersRequest.buildParams(PersistentConfig.currentGame, page, pageSize, searchText, filters)
    )
