/*
 * Loads one page of orders waiting to be received. The endpoint is picked from the order type, and
 * a receive-expiry countdown is registered for each returned order before base success handling
 * runs.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import auction.history.viewholder.RetrievalsOrderType
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.OrderHistoryResponse

class BillOrderHistoryRequest2(game: String, pageNum: Int, pageSize: Int, val billOrderType: RetrievalsOrderType)
    : ApiRequest<OrderHistoryResponse>(Method.GET, endpointFor(billOrderType),
        params = arrayOf(NameValuePair("game", game), NameValuePair("page_num", pageNum), NameValuePair("page_size", pageSize))) {

    companion object {
        /**
         * The when has no else branch, so it must cover every RetrievalsOrderType value; a new
         * value needs a branch here.
         */
        private fun endpointFor(billOrderType: RetrievalsOrderType): String {
            return when (billOrderType) {
                RetrievalsOrderType.PURCHASE -> ApiEndpoints.buyOrderToReceive()
                RetrievalsOrderType.RENT_RETURN -> ApiEndpoints.rentOrderReturnToReceive()
            }
        }
    }

    override fun onSuccess(data: OrderHistoryResponse) {
        data.data.items.forEach {

            // A missing timeout counts as 0, so such an order still gets a countdown entry of 0
            // ms.
            BillOrder.deadlineCountdowns().update(startTimeMillis, it.id, (it.receiveExpireTimeoutSeconds ?: 0L) * 1000L)
        }
        // Countdowns are updated before super.onSuccess, unlike the batch detail request, so they
        // are already in place when the base handling runs.
        super.onSuccess(data)
    }
}
