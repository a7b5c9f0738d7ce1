/*
 * Asks for a zhima certification result with a GET that carries the given id as the zhima_cert_id
 * query parameter.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.AlipayIdentificationQueryResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import http.NameValuePair

class AlipayIdentificationQueryRequest(id: String) : ApiRequest<AlipayIdentificationQueryResponse>(Method.GET, AssetApiUrls.zhimaQueryUrl(), arrayOf(NameValuePair("zhima_cert_id", id))) {
    init {
        // This runs in init, so every instance uses TimeoutRetryPolicy(2300) in place of whatever
        // policy ApiRequest sets by default.
        setRetryPolicy(TimeoutRetryPolicy(2300))
    }
}
