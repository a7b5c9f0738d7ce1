/*
 * Requests one page of sell-order history with optional paging, search, pay id, free-form filters
 * and steam id. After success it refreshes the manual confirm and delivery countdowns for every
 * returned order. buildQueryParams is public in the companion, so the same parameter list can be
 * built without creating a request.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.OrderHistoryResponse

class OrderHistoryPagedRequest(page: Int, pageSize: Int? = 60, payId: String? = null, searchText: String? = null, filters: Map<String, String> = emptyMap(),
                               appId: String? = null, gameId: String? = null, eraseMessageFieldWhenHandledGlobally: Boolean = false, steamId: String? = null) :
        GameApiRequest<OrderHistoryResponse>(Method.GET, ApiEndpoints.sellOrderHistory(), params = buildQueryParams(page, pageSize, searchText, filters, payId, steamId), appId = appId,
                gameId = gameId, eraseMessageFieldWhenHandledGlobally = eraseMessageFieldWhenHandledGlobally, steamId = steamId) {

    companion object {

        /**
         * Only page_num is always sent; every other parameter is added only when present. For
         * example, page 2 with pageSize 60, a blank search and no filters gives page_num=2 and
         * page_size=60. Filters are appended as given after the fixed keys, so a filter that
         * shares a fixed key's name appears twice in the array.
         */
        fun buildQueryParams(page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>, payId: String?, steamId: String?): Array<NameValuePair> {
            val queryParams = mutableListOf<NameValuePair>()
            queryParams.add(NameValuePair("page_num", page))
            pageSize?.let { queryParams.add(NameValuePair("page_size", it.toString())) }
            // A blank search, such as only spaces, is dropped just like null.
            if (searchText != null && !searchText.isBlank()) {
                queryParams.add(NameValuePair("search", searchText))
            }
            if (!payId.isNullOrEmpty()) {
                queryParams.add(NameValuePair("pay_id", payId))
            }
            filters.forEach {
                queryParams.add(NameValuePair(it.key, it.value))
            }
            // Unlike payId, an empty steamId is still added, because only null is checked.
            if (steamId != null) queryParams.add(NameValuePair("steamid", steamId))
            return queryParams.toTypedArray()
        }
    }

    /**
     * Base handling runs first. The manual confirm deadline and the delivery timeout, both in
     * seconds, are multiplied by 1000 before being stored as countdowns.
     */
    override fun onSuccess(data: OrderHistoryResponse) {
        super.onSuccess(data)
        data.data.items.forEach {
            it.manualConfirmData?.deadline?.let { deliveredAt ->
                BillOrder.manualConfirmCountdowns().update(startTimeMillis, it.id, deliveredAt.toLong() * 1000)
            }
            BillOrder.deadlineCountdowns().update(startTimeMillis, it.id, it.originalDeliveryTimeoutSeconds * 1000)
        }
    }
}
