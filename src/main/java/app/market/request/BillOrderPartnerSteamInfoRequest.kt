/*
 * Asks the server to refresh one order's trade partner Steam info with a form-encoded POST, keyed
 * by bill or rent order id according to type. It then caches the returned info under billOrderId
 * before normal success handling runs.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.netease.buff.market.network.response.BillOrderPartnerSteamInfoResponse
import order.OrderType
import ui.dialog.FormEncoder

/**
 * 通过 BillOrder ID 刷新交易对方 Steam 信息
 */
class BillOrderPartnerSteamInfoRequest(val billOrderId: String, val orderTypeV2: OrderType) : ApiRequest<BillOrderPartnerSteamInfoResponse>(
  Method.POST,
  when (orderTypeV2) {
    OrderType.SELL -> ApiEndpoints.billOrderPartnerSteamInfoRefresh()
    OrderType.RENT -> ApiEndpoints.rentOrderPartnerSteamInfoRefresh()
  },
  payload = FormEncoder.encode(mapOf(
    when (orderTypeV2) {
      OrderType.SELL -> "bill_order_id"
      OrderType.RENT -> "rent_order_id"
    } to billOrderId
  )).toByteArray()
) {

  override fun onSuccess(data: BillOrderPartnerSteamInfoResponse) {
    // The cache key is the id exactly as given, for SELL and RENT alike.
    P2PTradePartnerSteamInfo.cache[billOrderId] = data.data
    super.onSuccess(data)
  }
}
