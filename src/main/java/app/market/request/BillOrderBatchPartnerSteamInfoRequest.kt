/*
 * Fetches trade partner Steam info for many orders in one GET call. The ids are comma-joined under
 * a key chosen by order type, along with the matching endpoint. On success, every returned entry
 * is stored in the shared P2PTradePartnerSteamInfo cache before normal success handling runs.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.netease.buff.market.network.response.BillOrderBatchPartnerSteamInfoResponse
import http.NameValuePair
import order.OrderType

/**
 * 通过 BillOrder ID 批量获取交易对方 Steam 信息
 */
class BillOrderBatchPartnerSteamInfoRequest(billOrderIds: List<String>, orderTypeV2: OrderType): ApiRequest<BillOrderBatchPartnerSteamInfoResponse>(
  Method.GET,
  when (orderTypeV2) {
    OrderType.SELL -> ApiEndpoints.billOrderPartnerSteamInfoBatch()
    OrderType.RENT -> ApiEndpoints.rentOrderPartnerSteamInfoBatch()
  },
  arrayOf(NameValuePair(when (orderTypeV2) {
    OrderType.SELL -> "bill_orders"
    OrderType.RENT -> "rent_orders"
  }, billOrderIds.joinToString(",")))
) {

  companion object {

    val batchSize = 50

  }

  override fun onSuccess(data: BillOrderBatchPartnerSteamInfoResponse) {
    // putAll replaces any earlier entry for the same key, so a repeated fetch overwrites older
    // info.
    P2PTradePartnerSteamInfo.cache.putAll(data.data)
    super.onSuccess(data)
  }
}
