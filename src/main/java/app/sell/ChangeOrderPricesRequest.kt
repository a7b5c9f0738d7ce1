/*
 * Builds a POST that reprices existing sell orders from inventory items through the sell-order
 * change endpoint, keyed by appid rather than game. The companion turns each item into a map for
 * its order, and the init block scales the retry timeout with the item count.
 */
package app.sell

import app.endpoints.ApiEndpoints
import app.sell2.InventoryItem
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.listing.creation.network.response.ChangeOrderPricesResponse
import ui.dialog.FormEncoder

class ChangeOrderPricesRequest(sellingInfos: List<InventoryItem>, appId: String) : ApiRequest<ChangeOrderPricesResponse>(
    requestMethod = Method.POST,
    url = ApiEndpoints.sellOrderChange(),
    data = buildBody(appId, sellingInfos)
) {

    /**
     * For 4 orders the timeout is 15000 + 500 * 4 = 17000 ms.
     */
    init {
        // Timeout grows with the number of orders
        setRetryPolicy(TimeoutRetryPolicy(15 * 1000 + 500 * sellingInfos.size))
    }

    companion object {
        fun buildBody(appId: String, sellingInfos: List<InventoryItem>): ByteArray {
            // sell_order_id comes from the item's sell-order state, and the !! throws if that item
            // has no sell order. Both price and income carry the item's amount as text.
            val sellOrders = sellingInfos.map { info ->
                mutableMapOf<String, Any>(
                        "sell_order_id" to info.sellOrderState().sellOrder()!!.id,
                        "price" to "${info.amount}",
                        "income" to "${info.amount}").also {
                    // Optional keys are added only when present: bargain_chat_id and cdkey_id when
                    // they are non-blank, and desc whenever hasDescription is set.
                    if (!info.bargainChatId.isNullOrBlank()) {
                        it["bargain_chat_id"] = info.bargainChatId!!
                    }
                    if (!info.cdkeyId.isNullOrBlank()) {
                        it["cdkey_id"] = info.cdkeyId!!
                    }
                    if (info.hasDescription) {
                        it["desc"] = info.description
                    }
                }
            }
            return FormEncoder.encode(mapOf(
                        "appid" to appId,
                        "sell_orders" to sellOrders
                    )).toByteArray()
        }
    }
}
