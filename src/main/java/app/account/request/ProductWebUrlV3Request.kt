/*
 * Makes the same four-parameter GET against ursUserCenter, with the token and keys fixed when the
 * instance is built, so a later change in the holder needs a new instance.
 */
package app.account.request

import app.endpoints.ApiEndpoints
import auth.NeLoginConfigHolder
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_account.network.response.WebUrlResponse
import http.NameValuePair

class ProductWebUrlV3Request : ApiRequest<WebUrlResponse>(
    Method.GET,
    ApiEndpoints.ursUserCenter(),
    arrayOf(
        NameValuePair("product", NeLoginConfigHolder.getProductName()),
        NameValuePair("app_id", NeLoginConfigHolder.getAppId()),
        NameValuePair("token", NeLoginConfigHolder.getToken2()),
        NameValuePair("device_key", NeLoginConfigHolder.getAppKey())
    )
) {
    companion object {}

    /**
     * Uses the same 30 000 ms cache age as the other two variants.
     */
    override val cacheMaxAgeMillis: Long get() = 30_000L
}
