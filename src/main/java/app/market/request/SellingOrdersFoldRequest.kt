/*
 * Pages through the items inside one folded group of on-sale orders, identified by
 * fold_unique_key. It uses a GET whose parameters come from buildParams, and steamId is also
 * handed to GameApiRequest.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.SellingOrdersResponse
import http.NameValuePair

/**
 * 出售中-折叠商品请求
 */
class SellingOrdersFoldRequest(page: Int, pageSize: Int, filters: Map<String, String>, searchText: String, foldUniqueId: String, steamId: String?): GameApiRequest<SellingOrdersResponse>(Method.GET, ApiEndpoints.sellOrderOnSaleFoldDetail(), buildParams(page, pageSize, searchText, filters, foldUniqueId, steamId), steamId = steamId) {

  companion object {
    /**
     * Parameters are added in this order: page, size, optional search, the filters, the fold key,
     * then an optional steamid. An empty searchText is skipped, but a whitespace-only one is still
     * sent, unlike the other selling-order requests, which test isBlank.
     */
    private fun buildParams(page: Int, pageSize: Int, searchText: String, filters: Map<String, String>, foldUniqueId: String, steamId: String?): Array<NameValuePair> {
      val params = ArrayList<NameValuePair>()
      params.add(NameValuePair("page_num", page))
      params.add(NameValuePair("page_size", pageSize.toString()))
      if (searchText.isNotEmpty()) {
        params.add(NameValuePair("search", searchText))
      }
      for ((k, v) in filters) {
        params.add(NameValuePair(k, v))
      }
      params.add(NameValuePair("fold_unique_key", foldUniqueId))
      if (steamId != null) {
        params.add(NameValuePair("steamid", steamId))
      }
      return params.toTypedArray()
    }
  }
}
