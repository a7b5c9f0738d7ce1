/*
 * Fetches a page of auction sell orders through a game-scoped GET. A successful response then
 * feeds each order's end time into the shared tracker on SellOrder. The query is built in the
 * companion before construction, with the fixed keys first and the caller's filters appended after
 * them.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.AuctionSellOrdersResponse
import http.NameValuePair

class AuctionSellOrdersRequest(page: Int, pageSize: Int?, searchText: String? = null, filters: Map<String, String> = mapOf(),
                               steamId: String? = null) :
    GameApiRequest<AuctionSellOrdersResponse>(Method.GET, ApiEndpoints.auctionOnSale(), buildParams(page, pageSize, searchText, filters, steamId), steamId = steamId) {

    companion object QueryParams {
        private fun buildParams(page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>, steamId: String?): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()
            params += NameValuePair("page_num", page)
            if (pageSize != null) {
                params += NameValuePair("page_size", pageSize.toString())
            }
            // Null, empty or whitespace-only search text and steam ids are left out of the query.
            if (searchText != null && !searchText.isBlank()) {
                params += NameValuePair("search", searchText)
            }
            if (steamId != null && !steamId.isBlank()) {
                params += NameValuePair("steamid", steamId)
            }
            // Filters are appended after the fixed keys. A filter named like one of them, such as
            // page_num, adds a second pair instead of replacing the first.
            for ((key, value) in filters) {
                params += NameValuePair(key, value)
            }
            return params.toTypedArray()
        }
    }

    /**
     * Runs the superclass success handling first, then records each order in the shared end-time
     * tracker.
     */
    override fun onSuccess(data: AuctionSellOrdersResponse) {
        super.onSuccess(data)

        for (order in data.orders()) {
            // The end time arrives in seconds and is stored in milliseconds, so 90 becomes 90000.
            // A missing end time is recorded as 0. Each entry is keyed by order id and paired with
            // this request's startTimeMillis.
            SellOrder.endTimeTracker.update(startTimeMillis, order.id, (order.endTimeSeconds ?: 0L) * 1000L)
        }
    }
}
