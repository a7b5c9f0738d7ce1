/*
 * Fetches a web URL from the ursMobile endpoint with a GET whose query carries the product, app
 * id, token and device key taken from NeLoginConfigHolder.
 */
package app.account.request

import app.endpoints.ApiEndpoints
import auth.NeLoginConfigHolder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_account.network.response.WebUrlResponse
import http.NameValuePair

/**
 * Query values are read from NeLoginConfigHolder once, when each request is constructed.
 */
class ProductWebUrlRequest : ApiRequest<WebUrlResponse>(
    Method.GET,
    ApiEndpoints.ursMobile(),
    arrayOf(
        NameValuePair("product", NeLoginConfigHolder.getProductName()),
        NameValuePair("app_id", NeLoginConfigHolder.getAppId()),
        NameValuePair("token", NeLoginConfigHolder.getToken2()),
        NameValuePair("device_key", NeLoginConfigHolder.getAppKey())
    )
) {
    companion object {}

    /**
     * Overrides the base cache age with 30 000 ms (30 s); the getter returns the same constant on
     * every read.
     */
    override val cacheMaxAgeMillis: Long get() = 30_000L
}
