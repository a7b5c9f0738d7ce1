/*
 * Fetches order details for a list of ids in one GET call, using a retry policy built from the
 * caller's timeout. A null order type is treated like SELL for both the endpoint and the parameter
 * key.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.BillOrderByIdsResponse
import http.NameValuePair
import api.BaseResponse
import order.OrderType

/**
 * 通过 BillOrder ID 批量获取订单信息
 */
class BillOrderByIdsRequest(orderIds: List<String>, timeout: Int, orderType: OrderType?): ApiRequest<BillOrderByIdsResponse>(Method.GET, when (orderType) {
  null, OrderType.SELL -> ApiEndpoints.billOrderBatchInfo()
  OrderType.RENT -> ApiEndpoints.rentOrderBatchInfo()
}, arrayOf(NameValuePair(when (orderType) {
  null, OrderType.SELL -> "bill_orders"
  OrderType.RENT -> "rent_orders"
}, orderIds.joinToString(",")))) {

  init {
    setRetryPolicy(TimeoutRetryPolicy(timeout))
  }

  // Always returns false without calling super, so the base class's global-code handling never
  // runs for this request.
  override fun handleGlobalCode(response: BaseResponse): Boolean {
    return false
  }
}
