package requests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.activity.purchases.PurchaseHistory
import com.netease.buff.market.network.response.OrderHistoryResponse
import http.NameValuePair

/**
 * A page of the user's bought, rented-in or rented-out orders ([mode]), optionally only the
 * order [id], the orders paid with [payId] or those whose goods match [search].
 */
class OrderHistoryRequest(
    page: Int, pageSize: Int, id: String? = null, payId: String? = null, appId: String? = null,
    mode: PurchaseHistory.Query.Mode = PurchaseHistory.Query.Mode.BUY, search: String? = null
) : GameApiRequest<OrderHistoryResponse>(
    Method.GET,
    when (mode) {
        PurchaseHistory.Query.Mode.BUY -> ApiEndpoints.buyOrderHistory()
        PurchaseHistory.Query.Mode.RENT_IN -> ApiEndpoints.rentInHistory()
        PurchaseHistory.Query.Mode.RENT_OUT -> ApiEndpoints.rentOutHistory()
    },
    params = listOfNotNull(
        NameValuePair("page_num", page),
        NameValuePair("page_size", pageSize),
        id?.let { NameValuePair("id", it) },
        payId?.let { NameValuePair("pay_id", it) },
        search?.let { NameValuePair("search", it) }
    ).toTypedArray(),
    appId = appId
)
