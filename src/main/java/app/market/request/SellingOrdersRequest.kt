package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.SellingOrdersResponse

class SellingOrdersRequest(game: String, page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>, api: String) :
    ApiRequest<SellingOrdersResponse>(
        Method.GET, api
        , ParamBuilder.buildParams(game, page, pageSize, searchText, filters)
    ) {

    /**
     * The user's packages of [game] on sale (page [page] of [pageSize]), narrowed by [filters],
     * [searchText] and the Steam account [steamId]; each package brings up to [gridCount] preview
     * assets, the cells of a row.
     */
    constructor(game: String, page: Int, pageSize: Int?, filters: Map<String, String>, gridCount: Int, searchText: String?, steamId: String?) : this(
        game, page, pageSize, searchText,
        filters + ("preview_count" to gridCount.toString()) + (if (steamId != null) mapOf("steamid" to steamId) else emptyMap()),
        ApiEndpoints.bundleInventoryOnSale()
    )

    /**
     * The packages of [game] that the shop of [userId] has on sale (page [page] of [pageSize]),
     * narrowed by [filters]; each package brings up to [gridCount] preview assets.
     */
    constructor(game: String, userId: String, page: Int, pageSize: Int?, filters: Map<String, String>, gridCount: Int) : this(
        game, page, pageSize, null,
        filters + ("user_id" to userId) + ("preview_count" to gridCount.toString()),
        ApiEndpoints.bundleInventoryOnSale()
    )

    companion object ParamBuilder {

        fun buildParams(game: String, page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()
            params.add(NameValuePair("game", game))

            params.add(NameValuePair("page_num", page))
            if (pageSize != null) {
                params.add(NameValuePair("page_size", pageSize.toString()))
            }

            // Whitespace-only search text is dropped, not sent as an empty search.
            if (searchText != null && !searchText.isBlank()) {
                params.add(NameValuePair("search", searchText))
            }

            // Filters are appended after the fixed params. A filter key such as "game" adds a
            // second pair rather than replacing the first.
            for ((key, value) in filters) {
                params.add(NameValuePair(key, value))
            }

            return params.toTypedArray()
        }
    }

    init {
        // Marked cacheable, unlike the other list requests here.
        isCacheable = true
        retryPolicy = TimeoutRetryPolicy.create()
    }
}
