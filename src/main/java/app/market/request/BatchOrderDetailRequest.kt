/*
 * Fetches the detail of one batch order for a game with a GET carrying batch_order_id. After a
 * successful response it seeds two countdown registries in BillOrder for each returned order,
 * timed from the request's startTimeMillis.
 */
package app.market.request

import app.endpoints.ApiEndpoints
import http.NameValuePair
import com.netease.buff.core.network.GameApiRequest
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.BatchOrderDetailHistoryResponse

class BatchOrderDetailRequest(batchOrderId: String, gameId: String, eraseMessageFieldWhenHandledGlobally: Boolean = false) : GameApiRequest<BatchOrderDetailHistoryResponse>(Method.GET,
        ApiEndpoints.batchBuyHistory(), params = buildParams(batchOrderId), gameId = gameId, eraseMessageFieldWhenHandledGlobally = eraseMessageFieldWhenHandledGlobally) {
    companion object {

        /**
         * Always yields a one-element array; for example, id "42" gives [batch_order_id=42].
         */
        private fun buildParams(batchOrderId: String): Array<NameValuePair> = arrayListOf(NameValuePair("batch_order_id", batchOrderId)).toTypedArray()
    }

    /**
     * Base handling runs first. Then each item's delivery limit is scaled from seconds to
     * milliseconds, so 600 s becomes 600000 ms. An item gets a manual confirm countdown only when
     * both manualConfirmData and its deadline are non-null, and that deadline is scaled the same
     * way.
     */
    override fun onSuccess(data: BatchOrderDetailHistoryResponse) {
        super.onSuccess(data)
        // The delivery time limit in seconds becomes milliseconds.
        data.data.items.forEach { billOrder ->
            BillOrder.deadlineCountdowns().update(startTimeMillis, billOrder.id, billOrder.originalDeliveryTimeoutSeconds * 1000L)
            billOrder.manualConfirmData?.deadline?.let { deliveredAt ->
                BillOrder.manualConfirmCountdowns().update(startTimeMillis, billOrder.id, deliveredAt.toLong() * 1000)
            }
        }
    }
}
