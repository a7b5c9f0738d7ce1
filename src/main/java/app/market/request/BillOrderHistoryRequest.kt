/*
 * Fetches one page of buy orders from the buyOrderToConfirm endpoint. It stores each order's
 * creation and confirm-expiry times in BillOrder's shared recorders before passing the data on.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.OrderHistoryResponse

class BillOrderHistoryRequest(game: String, pageNum: Int, pageSize: Int, steamId: String?) : ApiRequest<OrderHistoryResponse>(
    Method.GET, ApiEndpoints.buyOrderToConfirm(), buildParams(game, pageNum, pageSize, steamId),
    steamId = steamId) {

    /**
     * Entries are keyed by startTimeMillis and the order id. An order listed again under a new
     * request is stored under that request's start time.
     */
    override fun onDataReceived(data: OrderHistoryResponse) {
        data.data.items.forEach {
            // The creation time is in seconds and is recorded in milliseconds.
            BillOrder.timeRecorder.put(startTimeMillis, it.id, it.creationTimeSeconds * 1000)
            // expiresAt goes from seconds to milliseconds, so 60 becomes 60000. Orders lacking
            // manual-confirm data or an expiry add nothing here.
            it.manualConfirmData?.expiresAt?.also { time ->
                BillOrder.confirmTimeRecorder.put(startTimeMillis, it.id, time.toLong() * 1000)
            }
        }
        // Runs only after every item has been recorded.
        super.onDataReceived(data)
    }

    private companion object {
        /**
         * Sends game, page_num and page_size; steamid is added only when given.
         */
        private fun buildParams(game: String, pageNum: Int, pageSize: Int, steamId: String?): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()
            params.add(NameValuePair("game", game))
            params.add(NameValuePair("page_num", pageNum))
            params.add(NameValuePair("page_size", pageSize))
            if (steamId != null) {
                params.add(NameValuePair("steamid", steamId))
            }
            return params.toTypedArray()
        }
    }
}
