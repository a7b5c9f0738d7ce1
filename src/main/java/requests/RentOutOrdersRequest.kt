package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.RentOutBillOrderPageResponse
import http.NameValuePair

/**
 * Loads page [page] of the orders of the items the user rents out, narrowed by [searchText],
 * [filters] and the Steam account [steamId].
 */
class RentOutOrdersRequest(
    page: Int,
    pageSize: Int,
    searchText: String?,
    filters: Map<String, String>,
    steamId: String?
) : GameApiRequest<RentOutBillOrderPageResponse>(Method.GET, ApiEndpoints.rentOutHistoryAlt(), buildParams(page, pageSize, searchText, filters, steamId), steamId = steamId) {

    companion object {
        /** Blank search text and a null account are left out. */
        private fun buildParams(page: Int, pageSize: Int, searchText: String?, filters: Map<String, String>, steamId: String?): Array<NameValuePair> {
            val params = ArrayList<NameValuePair>()
            params.add(NameValuePair("page_num", page))
            params.add(NameValuePair("page_size", pageSize.toString()))
            if (!searchText.isNullOrBlank()) {
                params.add(NameValuePair("search", searchText))
            }
            for ((k, v) in filters) {
                params.add(NameValuePair(k, v))
            }
            if (steamId != null) {
                params.add(NameValuePair("steamid", steamId))
            }
            return params.toTypedArray()
        }
    }
}
