/*
 * Requests one page of the backpack for a game by GET. The query is built from paging, search, a
 * notification flag and caller filters. No body and no appId are sent, and every response is kept
 * out of global handling.
 */
package app.market.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.BackpackResponse
import http.NameValuePair

class BackpackRequest(
    page: Int,
    pageSize: Int? = 60,
    searchText: String? = null,
    filters: Map<String, String> = emptyMap(),
    gameId: String? = null,
    keepNotification: Boolean = true
) : GameApiRequest<BackpackResponse>(
    method = Method.GET,
    params = buildParams(page, pageSize, searchText, filters, keepNotification),
    bodyParams = null,
    endPoint = ApiEndpoints.backpack(),
    appId = null,
    gameId = gameId
) {
    companion object {
        /**
         * With the defaults, BackpackRequest(1) yields page_num=1, page_size=60 and
         * not_reset_notification=true. Passing pageSize = null omits page_size, and a blank search
         * is dropped. keepNotification = false omits the flag instead of sending false. Filters
         * are added last.
         */
        fun buildParams(
            page: Int,
            pageSize: Int?,
            searchText: String?,
            filters: Map<String, String>,
            keepNotification: Boolean
        ): Array<NameValuePair> {
            val params = ArrayList<NameValuePair>()
            params.add(NameValuePair("page_num", page))
            if (pageSize != null) {
                params.add(NameValuePair("page_size", pageSize.toString()))
            }
            if (searchText != null && !searchText.isBlank()) {
                params.add(NameValuePair("search", searchText))
            }
            if (keepNotification) {
                params.add(NameValuePair("not_reset_notification", "true"))
            }
            for ((key, value) in filters) {
                params.add(NameValuePair(key, value))
            }
            return params.toTypedArray()
        }
    }

    override fun shouldHandleGlobally(response: BaseResponse): Boolean = false
}
