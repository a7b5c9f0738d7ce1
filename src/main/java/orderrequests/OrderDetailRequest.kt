package orderrequests

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.order.history.network.response.OrderDetailHistoryInfoResponse
import http.NameValuePair

/**
 * Reads one bill order [billOrderId] of game [appId] with its manual-confirmation state.
 */
class OrderDetailRequest(billOrderId: String, appId: String) : ApiRequest<OrderDetailHistoryInfoResponse>(
    Method.GET,
    ApiEndpoints.billOrderManualConfirmInfo(),
    arrayOf(NameValuePair("bill_order_id", billOrderId), NameValuePair("appid", appId))
)
