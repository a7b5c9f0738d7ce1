package app.userCenter.request

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import app.endpoints.ApiEndpoints
import http.NameValuePair

/**
 * Sends the id as auction_order_id; the other arguments keep their defaults.
 */
class AuctionOrderWeChatInfoRequest(auctionOrderId: String):
    ApiRequest<MarketBillOrderWeChatInfoResponse>(
        Method.GET,
        ApiEndpoints.auctionSellerDepositAppPay(),
        arrayOf(NameValuePair("auction_order_id", auctionOrderId)),
        null
    ) {

    override fun handleConfirmEntry(confirmEntry: PromptTextConfig) {
        // Confirm entries are ignored for this request
    }
}
