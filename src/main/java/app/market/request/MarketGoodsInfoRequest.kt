/*
 * Fetches details for one market goods item with a cacheable GET. The cache age comes from the
 * constructor and is converted to seconds when the response is parsed. Setting withSellMaxPrice
 * adds one extra flag to the query.
 */
package app.market.request

import com.android.volley.NetworkResponse
import com.android.volley.Response

import app.endpoints.ApiEndpoints
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.NetworkTraffic
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.network.response.MarketGoodsInfoResponse
import http.NameValuePair

/**
 * The default cache age is computed when each request is constructed, from the network-traffic
 * setting in the app config. The value current at that moment is the one used.
 */
class MarketGoodsInfoRequest(goodsId: String, withSellMaxPrice: Boolean = false,
                             val cacheTimeoutMillis: Long = NetworkTraffic.cacheDurationMillis(PersistentConfig.appConfig().appDataConfig.networkTraffic)) :
    ApiRequest<MarketGoodsInfoResponse>(Method.GET, ApiEndpoints.goodsInfo(), buildParams(goodsId, withSellMaxPrice)) {

    companion object QueryParams {
        private fun buildParams(goodsId: String, withSellMaxPrice: Boolean): Array<NameValuePair> {
            val params = mutableListOf<NameValuePair>()
            params += NameValuePair("goods_id", goodsId)
            // A false value omits the key rather than sending "false".
            if (withSellMaxPrice) {
                params += NameValuePair("with_sell_max_price", "true")
            }
            return params.toTypedArray()
        }
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<MarketGoodsInfoResponse> {
        // 以本请求的缓存时长作为响应的缓存时间
        return super.parseNetworkResponse(ApiRequest.parse(response, (cacheMaxAgeMillis / 1000L).toInt()))
    }

    init {
        isCacheable = true
    }

    override val cacheMaxAgeMillis: Long get() {
        return cacheTimeoutMillis
    }
}
