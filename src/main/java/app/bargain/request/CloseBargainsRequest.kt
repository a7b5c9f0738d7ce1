/*
 * Posts a form that closes several bargains at once, carrying the id list and whether further
 * bargains are disallowed. The seller message and reserve price are added only when they are
 * non-null.
 */
package app.bargain.request

import app.bargain.BargainApi
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class CloseBargainsRequest(ids: List<String>, noMoreBargains: Boolean, sellerMessage: String? = null, reservePrice: String? = null) : ApiRequest<BasicJsonResponse>(Method.POST, BargainApi.rejectBatchPath(), data = FormEncoder.encode(mutableMapOf<String, Any>("bargain_ids" to ids, "not_allow_bargain" to noMoreBargains).apply {
    sellerMessage?.let { put("seller_message", it) }
    reservePrice?.let { put("seller_reserve_price", it) }
}).toByteArray())
