/*
 * Fetches the app launch configuration with a GET and caches the response for a configurable time.
 * It stores the parsed config in AppContext before the base handling runs. sync runs the request
 * from a coroutine and clears all notifications only on an OkResult; a MessageResult is ignored.
 */
package com.netease.buff.core.network

import app.endpoints.ApiEndpoints
import app.endpoints.OkResult
import notification.NotificationCenter
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.netease.buff.core.AppContext
import com.netease.buff.core.model.AppConfigResponse

class AppConfigRequest(private val defaultCacheTimeoutMillis: Long = 5000L) : ApiRequest<AppConfigResponse>(method = Request.Method.GET, url = ApiEndpoints.appLaunchConfig()) {

    override val cacheMaxAgeMillis: Long
        get() = defaultCacheTimeoutMillis

    override fun parseNetworkResponse(response: NetworkResponse): Response<AppConfigResponse> {
        // The cache lifetime is passed in whole seconds, so the default 5000 ms becomes 5, and any
        // value under 1000 ms becomes 0.
        val result = ApiRequest.parse(response, (cacheMaxAgeMillis / 1000).toInt())
        return super.parseNetworkResponse(result)
    }

    override fun handleData(data: AppConfigResponse) {
        AppContext.setAppConfig(data.appConfig())
        super.handleData(data)
    }

    companion object {

        suspend fun sync(cacheTimeoutMillis: Long = 5000L) {
            val result = AppConfigRequest(cacheTimeoutMillis).execute()
            when (result) {
                is OkResult -> {
                    NotificationCenter.clearAll()
                }
                is MessageResult -> {

                }
            }
        }
    }
}
