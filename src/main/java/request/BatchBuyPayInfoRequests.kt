package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.MarketBatchBuyPayOrderStatusCheckResponse
import com.netease.buff.userCenter.network.response.MarketBillOrderWeChatInfoResponse
import com.netease.buff.userCenter.network.response.NeteasePayInfoResponse
import http.NameValuePair

/** What NetEase Pay needs to pay the batch purchase [batchBuyId]. */
class BatchBuyNeteasePayInfoRequest(batchBuyId: String) :
    ApiRequest<NeteasePayInfoResponse>(Method.GET, ApiEndpoints.goodsBatchBuyEpayAppPay(), arrayOf(NameValuePair("batch_buy_id", batchBuyId)))

/** What the WeChat SDK needs to pay the batch purchase [batchBuyId]. */
class BatchBuyWeChatPayInfoRequest(batchBuyId: String) :
    ApiRequest<MarketBillOrderWeChatInfoResponse>(Method.GET, ApiEndpoints.goodsBatchBuyWxAppPay(), arrayOf(NameValuePair("batch_buy_id", batchBuyId)))

/** The payment state of the batch purchase [batchBuyId]. */
class BatchBuyPayOrderStatusCheckRequest(batchBuyId: String) :
    ApiRequest<MarketBatchBuyPayOrderStatusCheckResponse>(Method.GET, ApiEndpoints.goodsBatchBuyCheckState(), arrayOf(NameValuePair("batch_buy_id", batchBuyId)))
