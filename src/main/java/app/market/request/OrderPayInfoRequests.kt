package app.market.request

import api.BaseResponse
import app.endpoints.ApiEndpoints
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import com.squareup.moshi.Json
import http.NameValuePair

/**
 * The kinds of orders paid outside the wallet, with the endpoints that give each payment SDK
 * what it needs and the one that reports the payment's state, and the name of the order's id.
 */
enum class OrderPayKind(
    val idName: String,
    val appPay: () -> String,
    val wxAppPay: () -> String,
    val epayAppPay: () -> String,
    val checkState: () -> String
) {
    // No state endpoint of bill orders is known; this one follows its siblings under the same prefix.
    BILL_ORDER("bill_order_id", ApiEndpoints::billOrderAppPay, ApiEndpoints::billOrderWxAppPay, ApiEndpoints::billOrderEpayAppPay, { ApiUrlBuilder.url("/api/market/bill_order/check_state") }),
    BUY_ORDER("buy_order_id", ApiEndpoints::buyOrderAppPay, ApiEndpoints::buyOrderWxAppPay, ApiEndpoints::buyOrderEpayAppPay, ApiEndpoints::buyOrderCheckState),
    BARGAIN("bargain_id", ApiEndpoints::buyerBargainAppPay, ApiEndpoints::buyerBargainWxAppPay, ApiEndpoints::buyerBargainEpayAppPay, ApiEndpoints::buyerBargainCheckState),
    // The seller's deposit of an auction listing has one endpoint for every SDK.
    AUCTION_LISTING("auction_order_id", ApiEndpoints::auctionSellerDepositAppPay, ApiEndpoints::auctionSellerDepositAppPay, ApiEndpoints::auctionSellerDepositAppPay, ApiEndpoints::auctionSellerDepositCheckState),
}

/** What NetEase Pay needs to pay the order [id] of [kind]. */
class OrderNeteasePayInfoRequest(kind: OrderPayKind, id: String) :
    ApiRequest<NeteasePayInfoResponse>(Method.GET, kind.epayAppPay(), arrayOf(NameValuePair(kind.idName, id)))

/** What the Alipay ZFT SDK needs to pay the order [id] of [kind]. */
class OrderAlipayZFTPayInfoRequest(kind: OrderPayKind, id: String) :
    ApiRequest<MarketBillOrderAlipayZFTInfoResponse>(Method.GET, kind.appPay(), arrayOf(NameValuePair(kind.idName, id)))

/** What WeChat Pay needs to pay the order [id] of [kind]. */
class OrderWeChatPayInfoRequest(kind: OrderPayKind, id: String) :
    ApiRequest<MarketBillOrderWeChatInfoResponse>(Method.GET, kind.wxAppPay(), arrayOf(NameValuePair(kind.idName, id)))

/** The state of the payment of the order [id] of [kind]. */
class OrderPayStateRequest(kind: OrderPayKind, id: String) :
    ApiRequest<OrderPayStateResponse>(Method.GET, kind.checkState(), arrayOf(NameValuePair(kind.idName, id)))

/** The answer of [OrderPayStateRequest]: the order's state, as the server names it. */
class OrderPayStateResponse(@Json(name = "data") val data: Data? = null) : BaseResponse() {
    data class Data(@Json(name = "state") val state: String? = null)
}
