/*
 * Builds a paged GET request for bargain messages. It turns the caller's message mode into the
 * message_type query value and sends page number and size as decimal strings.
 */
package app.bargain.request

import app.bargain.BargainApi
import app.bargain.BargainMessageMode
import com.netease.buff.bargain.network.response.BargainMessageResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

class BargainMessagesRequest(messageMode: String, pageNum: Int, pageSize: Int) : ApiRequest<BargainMessageResponse>(Method.GET, BargainApi.pendingBuyerMessagesPath(), ArrayList<NameValuePair>().apply {
    /**
     * Any mode other than the three listed values reaches the else branch and is sent verbatim.
     */
    add(NameValuePair("message_type", when (messageMode) {
        BargainMessageMode.Buyer.value -> BargainMessageMode.Buyer.value
        // Batch-order messages share the seller message type.
        BargainMessageMode.Seller.value, BargainMessageMode.SellerBatchOrder.value -> BargainMessageMode.Seller.value
        else -> messageMode
    }))
    add(NameValuePair("page_num", pageNum.toString()))
    add(NameValuePair("page_size", pageSize.toString()))
}.toTypedArray())
