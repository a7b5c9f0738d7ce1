/*
 * Requests a page from the rent-on-shelf endpoint, decoded as SellingOrdersResponse. It takes
 * optional page size, search and steam id, plus any extra filters, and checkGlobalCode can turn
 * off global-code handling.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.SellingOrdersResponse
import http.NameValuePair
import api.BaseResponse

/**
 * 出售中记录请求
 */
class SellingOrdersPagedRequest(page: Int, pageSize: Int? = 60, searchText: String? = null, filters: Map<String, String> = mapOf(), val checkGlobalCode: Boolean = true, steamId: String? = null): GameApiRequest<SellingOrdersResponse>(Method.GET, ApiEndpoints.rentOrderOnShelve(), buildParams(page, pageSize, searchText, filters, steamId), steamId = steamId) {

  /**
   * Same opt-out as the mode request: when checkGlobalCode is false, super is skipped and false is
   * returned.
   */
  override fun handleGlobalCode(response: BaseResponse): Boolean {
    if (!checkGlobalCode) {
      return false
    }
    return super.handleGlobalCode(response)
  }

  companion object {
    /**
     * A null pageSize or steamId, or a null or blank searchText, leaves that parameter out.
     * Filters are added in the map's iteration order, and a filter key equal to a built-in name
     * adds a second pair rather than replacing the first.
     */
    private fun buildParams(page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>, steamId: String?): Array<NameValuePair> {
      val params = ArrayList<NameValuePair>()
      params.add(NameValuePair("page_num", page))
      if (pageSize != null) {
        params.add(NameValuePair("page_size", pageSize.toString()))
      }
      if (searchText != null && !searchText.isBlank()) {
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
