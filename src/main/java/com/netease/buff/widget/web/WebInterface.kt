/*
 * Lets a web page call native API endpoints through a JavaScript bridge, guarded by one-shot
 * tokens. Native code first registers a caller from a JSON message, storing the page url with the
 * token and api it names. The page then calls call with that token and a request. processRequest
 * consumes the token, checks that the stored url lies under a configured site and that the api
 * matches, then forwards the params to ApiClient. Any rejection returns an empty string, and
 * contract must be set before a request can get through.
 */
package com.netease.buff.widget.web

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.netease.buff.widget.web.model.WebApiRequest
import com.netease.buff.widget.web.model.WebApiTokenRequest
import ui.dialog.FormEncoder as JsonParser
import util.Logger as LogWriter
import util.Logger
import sv.withIoContext
import client.ApiClient
import callback.ApiCallbacks as Contract
import com.netease.buff.core.PersistentConfig.appConfig
import java.util.Collections
import kotlinx.coroutines.runBlocking

class WebInterface {

    data class CallerInfo(val url: String, val token: String, val api: String)

    val callers: MutableList<CallerInfo> = Collections.synchronizedList(ArrayList())

    lateinit var contract: Contract

    val apiClient by lazy {
        ApiClient(contract)
    }

    fun registerCaller(url: String, message: String): Boolean {
        val request = JsonParser.json.fromJson(message, WebApiTokenRequest::class.java, false, false)
        if (request == null || request.token.isBlank()) {
            return false
        }
        callers.add(CallerInfo(url, request.token, request.api))
        return true
    }

    @Keep
    @JavascriptInterface
    fun call(token: String, data: String): String {
        // runBlocking holds the bridge thread until the IO work finishes, because the JavaScript
        // method must return its string synchronously.
        return runBlocking {
            withIoContext {
                processRequest(token, data)
            }
        }
    }

    private fun processRequest(token: String, data: String): String {
        if (Logger.isLoggable(Logger.Level.DEBUG)) {
            Logger.prepare()
            LogWriter.debug("token = $token data(${data.length}) = $data")
        }
        if (!::contract.isInitialized) {
            return ""
        }
        val caller = synchronized(callers) {
            // Lookup and removal share one lock, so a token serves exactly one call, and a repeat
            // returns empty.
            callers.find { it.token == token }?.also { callers.remove(it) }
        } ?: return ""
        if (!SiteUrlMatcher.matchesSite(caller.url)) {
            return ""
        }
        val request = JsonParser.parse(data, WebApiRequest::class.java) ?: return ""
        if (request.api != caller.api) {
            return ""
        }
        val apiResponse = apiClient.request(request.api, false, request.params)
        if (apiResponse.status != "Not Found") {
            return apiResponse.toString()
        } else if (Logger.isLoggable(Logger.Level.INFO)) {
            Logger.prepare()
            LogWriter.error("Unable to prompt $data with token")
        }
        return apiResponse.toString()
    }

    companion object SiteUrlMatcher {
        fun matchesSite(url: String): Boolean {
            return isUrlUnderSite(url, appConfig().primarySiteUrl) || isUrlUnderSite(url, appConfig().secondarySiteUrl)
        }

        private fun isUrlUnderSite(url: String, site: String): Boolean {
            return url == site || url.startsWith("$site/")
        }
    }

}
