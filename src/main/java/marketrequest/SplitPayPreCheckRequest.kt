package marketrequest

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.network.response.SplitPayPreCheckResponse
import http.NameValuePair
import splitpay.SplitPayMode

/**
 * The check before paying [price] of an order in parts: the range one part may take, the quick
 * amounts and the pay methods. [sellOrderId] names what is bought (sell orders, comma-joined, or
 * the bargain's sell order), [billOrderId] the bill order already created for it, if any.
 */
class SplitPayPreCheckRequest(
    game: String,
    price: String,
    sellOrderId: String?,
    billOrderId: String?,
    type: PreCheckType
) : ApiRequest<SplitPayPreCheckResponse>(
    Method.GET,
    type.endpoint(),
    params = listOfNotNull(
        NameValuePair("game", game),
        NameValuePair("price", price),
        sellOrderId?.let { NameValuePair("sell_order_id", it) },
        billOrderId?.let { NameValuePair("bill_order_id", it) }
    ).toTypedArray()
) {

    /** Which kind of order the check is for; each has its own endpoint. */
    enum class PreCheckType(val endpoint: () -> String) {
        GOODS_BUY({ ApiEndpoints.goodsBuySplitPayPreview() }),
        AUCTION({ ApiEndpoints.auctionOrderSplitPayPreview() }),
        RENT({ ApiEndpoints.rentOrderCreateSplitPayPreview() }),
        BUY_ORDER({ ApiEndpoints.buyOrderCreateSplitPayPreview() }),
        BARGAIN({ ApiEndpoints.buyerBargainCreateSplitPayPreview() }),
    }

    companion object {
        /**
         * The check for [mode]. A single buy checks as an auction order when it buys an auction
         * out or pays an auction bill, otherwise as a goods buy. [payInfoChannel], the method the
         * loaded bill order is paid with, does not change which check is made.
         */
        fun resolvePreCheckType(
            payInfoChannel: PayMethodType?,
            mode: SplitPayMode,
            buyForAuctionBuyout: Boolean,
            auctionBuy: Boolean
        ): PreCheckType = when (mode) {
            SplitPayMode.SINGLE_BUY -> if (buyForAuctionBuyout || auctionBuy) PreCheckType.AUCTION else PreCheckType.GOODS_BUY
            SplitPayMode.SINGLE_RENT -> PreCheckType.RENT
            SplitPayMode.BUY_ORDER -> PreCheckType.BUY_ORDER
            SplitPayMode.BARGAIN -> PreCheckType.BARGAIN
        }
    }
}
