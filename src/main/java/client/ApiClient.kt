package client

import callback.ApiCallbacks
import com.netease.buff.widget.web.model.ApiResponse
import ui.dialog.FormEncoder
import web.bridge.BuffApiDispatcher
import web.bridge.CloudInspectApiDispatcher
import web.bridge.SendRequestDispatcher
import web.bridge.WebApiCaller

/**
 * The JS bridge's api table: hands a web page's call to the dispatcher that knows the api, with
 * what [callbacks] lends (the page's screen, the inspection screen).
 */
class ApiClient(private val callbacks: ApiCallbacks) {

    private val callers: List<WebApiCaller> by lazy {
        val callers = mutableListOf<WebApiCaller>()
        callbacks.webViewContract()?.let { contract ->
            callers.add(BuffApiDispatcher(contract))
            callers.add(SendRequestDispatcher(contract))
        }
        callbacks.inspectionContract()?.let { callers.add(CloudInspectApiDispatcher(it)) }
        callers
    }

    /**
     * Calls [api] with [params] (a JSON object or its text); with [checkOnly] it only answers
     * whether the api exists. An api no dispatcher knows answers "Not Found".
     */
    fun request(api: String, checkOnly: Boolean, params: Any?): ApiResponse {
        val text = params as? String ?: params?.let { FormEncoder.encode(it) }
        val notFound = ApiResponse.noSuchApi()
        for (caller in callers) {
            val response = caller.call(api, checkOnly, text)
            if (response != notFound) {
                return response
            }
        }
        return notFound
    }
}
