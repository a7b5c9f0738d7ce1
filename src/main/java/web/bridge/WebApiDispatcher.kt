/*
 * Gives dispatchers a shared call: look up the handler by API name, short-circuit silent calls,
 * and map bad parameters to a reported error.
 */
package web.bridge

import com.netease.buff.widget.web.BadParamsException
import com.netease.buff.widget.web.model.ApiResponse
import report.ErrorReport

internal interface WebApiDispatcher : WebApiCaller {
    fun createHandler(api: String): ((String) -> ApiResponse)?

    override fun call(api: String, silent: Boolean, params: String?): ApiResponse {
        val handler = createHandler(api) ?: return ApiResponse.noSuchApi()
        if (silent) {
            return ApiResponse.ok()
        }
        return try {
            // Missing parameters are treated as an empty JSON object.
            handler(params ?: "{}")
        } catch (e: BadParamsException) {
            ErrorReport(e).report()
            ApiResponse.badParams()
        }
    }
}
