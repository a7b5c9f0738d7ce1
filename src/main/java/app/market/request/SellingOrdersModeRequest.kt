/*
 * Requests a page of on-sale orders filtered by trade mode, either auto or both manual modes
 * together, with optional folding and a steam account. checkGlobalCode lets a caller turn off the
 * base class's global response-code handling.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.network.response.SellingOrdersResponse
import http.NameValuePair
import api.BaseResponse
import order.OrderMode

/**
 * 出售中记录请求（按交易模式）
 */
class SellingOrdersModeRequest(page: Int, pageSize: Int? = 60, searchText: String? = null, filters: Map<String, String> = mapOf(), autoMode: Boolean = true, val checkGlobalCode: Boolean = true, fold: Boolean = false, steamId: String? = null): GameApiRequest<SellingOrdersResponse>(Method.GET, ApiEndpoints.sellOrderOnSale(), buildParams(page, pageSize, searchText, filters, autoMode, fold, steamId), steamId = steamId) {

  /**
   * When checkGlobalCode is false, this returns false without calling super.
   */
  override fun handleGlobalCode(response: BaseResponse): Boolean {
    if (!checkGlobalCode) {
      return false
    }
    return super.handleGlobalCode(response)
  }

  companion object {
    private fun buildParams(page: Int, pageSize: Int?, searchText: String?, filters: Map<String, String>, autoMode: Boolean, fold: Boolean, steamId: String?): Array<NameValuePair> {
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
      // For example, when autoMode is false, mode is sent as the MANUAL value, a comma, then the
      // MANUAL_P2P value, so both manual modes travel in one parameter.
      val mode = if (autoMode) {
        OrderMode.AUTO.value
      } else {
        OrderMode.MANUAL.value + "," + OrderMode.MANUAL_P2P.value
      }
      params.add(NameValuePair("mode", mode))
      // fold is always sent, as "1" or "0", unlike the optional search and steamid.
      params.add(NameValuePair("fold", if (fold) "1" else "0"))
      if (steamId != null) {
        params.add(NameValuePair("steamid", steamId))
      }
      return params.toTypedArray()
    }
  }
}
