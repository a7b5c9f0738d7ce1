/*
 * Requests WeChat pay info for an auction order from the same buyer deposit endpoint as
 * AlipayZftPayInfoRequest, with confirmPromptText passed as false.
 */
package app.userCenter.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import http.NameValuePair

class WeChatPayInfoRequest(auctionOrderId: String) : ApiRequest<MarketBillOrderWeChatInfoResponse>(requestMethod = Method.GET,
        endpoint = ApiEndpoints.auctionBuyerDepositAppPay(),
        params = arrayOf(NameValuePair("auction_order_id", auctionOrderId)),
        confirmPromptText = false) {
    /**
     * The empty body means a confirm entry reaching this method does nothing here in place of the
     * base handling.
     */
    override fun handleConfirmEntry(confirmEntry: PromptTextConfig) {
    }
}
