package app.account.request

import app.endpoints.ApiEndpoints
import auth.LoginConfigHolder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_account.network.response.WebUrlResponse
import http.NameValuePair

/**
 * Query values are read from LoginConfigHolder once, when each request is constructed.
 */
class ProductWebUrlRequest : ApiRequest<WebUrlResponse>(
    0,
    ApiEndpoints.ursMobile(),
    arrayOf(
        NameValuePair("product", LoginConfigHolder.productName),
        NameValuePair("app_id", LoginConfigHolder.appId),
        NameValuePair("token", LoginConfigHolder.token2),
        NameValuePair("device_key", LoginConfigHolder.appKey)
    )
) {
    companion object

    /**
     * Responses may be reused from cache for up to 30 seconds (30_000 ms).
     */
    override val cacheMaxAgeMillis: Long get() = 30_000L
}
