/*
 * Fetches the orders awaiting delivery, using the sell or rent endpoint chosen by the order type,
 * with search, filter and steamid query parameters. On success it registers a countdown for each
 * order that has a delivery deadline, then passes the data to the base handling. A flag can switch
 * off the base global response-code handling. The constructor installs a TimeoutRetryPolicy built
 * with 20000.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.ToBeDeliveredResponse
import http.NameValuePair
import api.BaseResponse
import order.OrderType

class ToBeDeliveredRequest(
    billOrderType: OrderType = OrderType.SELL,
    searchText: String? = null,
    gameId: String? = null,
    filters: Map<String, String> = emptyMap(),
    val checkGlobalCodes: Boolean = true,
    steamId: String? = null
) : GameApiRequest<ToBeDeliveredResponse>(
    method = Method.GET,
    url = when (billOrderType) {
        /**
         * The when has no else branch, so each OrderType value needs its own endpoint here.
         */
        OrderType.SELL -> ApiEndpoints.sellOrderToDeliver()
        OrderType.RENT -> ApiEndpoints.rentOrderToDeliver()
    },
    params = buildParams(searchText, filters, steamId),
    gameId = gameId,
    steamId = steamId
) {
    init {
        setRetryPolicy(TimeoutRetryPolicy(20000))
    }

    // Orders whose deliverExpireTimeSeconds is null are skipped. The countdowns are updated before
    // super.onSuccess runs.
    override fun onSuccess(data: ToBeDeliveredResponse) {
        // The deadline is given in seconds; register the remaining time in milliseconds.
        data.items.forEach { order ->
            order.deliverExpireTimeSeconds?.let {
                // The deadline is treated as epoch seconds. For example, 1,000,100 s × 1000 =
                // 1,000,100,000 ms; with now at 1,000,000,000 ms, 100,000 ms remain. A deadline
                // already past gives a negative value.
                BillOrder.deadlineCountdowns().update(startTimeMillis, order.id, it * 1000 - System.currentTimeMillis())
            }
        }
        super.onSuccess(data)
    }

    override fun handleGlobalCodes(response: BaseResponse): Boolean {
        // When checkGlobalCodes is false, this returns false without consulting the base handling
        // at all.
        return if (checkGlobalCodes) super.handleGlobalCodes(response) else false
    }

    companion object {
        /**
         * Parameters are added in a fixed order: search only when non-blank, then every filter in
         * map iteration order, then steamid when non-null. A filter key named "search" or
         * "steamid" would therefore appear twice.
         */
        fun buildParams(searchText: String?, filters: Map<String, String>, steamId: String?): Array<NameValuePair> {
            return mutableListOf<NameValuePair>().also {
                if (searchText != null && !searchText.isBlank()) it.add(NameValuePair("search", searchText))
                filters.forEach { (k, v) ->
                    it.add(NameValuePair(k, v))
                }
                if (steamId != null) {
                    it.add(NameValuePair("steamid", steamId))
                }
            }.toTypedArray()
        }
    }
}
