/*
 * Fetches Alipay agreement info with a GET that has one query parameter, order_id; the nullable
 * orderId goes to NameValuePair unchanged.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.AlipayWithholdQueryResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

class AlipayWithholdQueryRequest(orderId: String?) : ApiRequest<AlipayWithholdQueryResponse>(Method.GET, AssetApiUrls.alipayAgreementInfoUrl(),
        params = arrayOf(NameValuePair("order_id", orderId))
)
