/*
 * Sends the bargain id as the bargain_id query parameter in a GET to the buyer bargain app-pay
 * endpoint, expecting an Alipay ZFT info response.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.userCenter.network.response.MarketBillOrderAlipayZFTInfoResponse
import app.endpoints.ApiEndpoints
import http.NameValuePair

class BargainAlipayZFTInfoRequest(bargainId: String):
    ApiRequest<MarketBillOrderAlipayZFTInfoResponse>(
        Method.GET,
        ApiEndpoints.buyerBargainAppPay(),
        arrayOf(NameValuePair("bargain_id", bargainId))
    )
