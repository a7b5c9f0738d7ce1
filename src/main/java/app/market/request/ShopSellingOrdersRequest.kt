/*
 * Fetches a page of a shop's sell or rent listings by user id, choosing the endpoint by order
 * type. It can opt into a short-lived response cache.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.ShopSellingOrderResponse
import http.NameValuePair
import com.android.volley.NetworkResponse
import com.android.volley.Response
import order.OrderType

/**
 * 商店-出售中记录请求
 */
class ShopSellingOrdersRequest(tab: String = "selling", game: String, userId: String, page: Int, pageSize: Int? = 60, searchText: String? = null, filters: Map<String, String> = mapOf(), val cacheEnabled: Boolean = false, orderTypeForSellAndRent: OrderType): ApiRequest<ShopSellingOrderResponse>(Method.GET, when (orderTypeForSellAndRent) {
  OrderType.SELL -> ApiEndpoints.shopSellOrders(userId)
  OrderType.RENT -> ApiEndpoints.shopRentOrders(userId)
}, buildParams(tab, game, page, pageSize, searchText, filters, orderTypeForSellAndRent)) {

  // The cache lifetime is 3000 ms when enabled and 0 otherwise; it is fixed when the request is
  // built, because cacheEnabled is a val.
  private val cacheDurationMillis = if (cacheEnabled) 3000L else 0L

  override fun parseNetworkResponse(response: NetworkResponse): Response<ShopSellingOrderResponse> {
    // With caching on, the raw response first goes through ApiRequest.parse with the age in
    // seconds, for example 3000 / 1000 = 3. With caching off, it reaches super unchanged.
    return super.parseNetworkResponse(if (cacheEnabled) ApiRequest.parse(response, (cacheMaxAgeMillis / 1000).toInt()) else response)
  }

  override val cacheMaxAgeMillis: Long get() = cacheDurationMillis

  companion object {
    /**
     * 根据订单类型不同，返回不同的参数结果
     */
    private fun buildParams(tab: String, game: String, page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>, orderTypeForSellAndRent: OrderType): Array<NameValuePair> {
      val params = mutableListOf(NameValuePair("game", game), NameValuePair("page_num", page))
      if (orderTypeForSellAndRent == OrderType.SELL) {
        params.add(NameValuePair("tab", tab))
      }
      if (pageSize != null) {
        params.add(NameValuePair("page_size", pageSize.toString()))
      }
      if (searchText != null && !searchText.isBlank()) {
        params.add(NameValuePair("search", searchText))
      }
      for ((k, v) in filters) {
        params.add(NameValuePair(k, v))
      }
      return params.toTypedArray()
    }
  }
}
