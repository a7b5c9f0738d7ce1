/*
 * Handles the send_request web API: it parses the parameters, starts a request tied to the web
 * view and answers ok, while the response later reaches the page through a JavaScript callback.
 */
package web.bridge

import app.userCenter.request.WebViewApiSendRequest
import com.netease.buff.widget.web.model.ApiResponse
import com.netease.buff.widget.web.model.SendRequestParams
import ui.dialog.FormEncoder
import util.ViewUtils

internal class SendRequestDispatcher(
    private val contract: WebViewContract
) : WebApiDispatcher {

    private val handler = { params: String, c: WebViewContract ->
        val response = FormEncoder.instance().fromJson(params, SendRequestParams::class.java, false, false)
        if (response == null) {
            ApiResponse.badParams()
        } else {
            ViewUtils.launch(c.webView) {
                val request = WebViewApiSendRequest(
                    url = response.domain,
                    method = response.method,
                    data = response.params
                )
                // Failures are ignored, so the callback script runs only on success, with every
                // @response_json in it replaced by the serialized result.
                request.call(
                    onFailure = { },
                    onSuccess = { json ->
                        ViewUtils.evaluateJavascript(
                            c.webView,
                            response.callback.replace("@response_json", FormEncoder.toJson(json))
                        )
                    }
                )
            }
            // Ok only means the parameters parsed; it says nothing about the request's outcome.
            ApiResponse.ok()
        }
    }

    private val handlersByApi: Map<String, (String, WebViewContract) -> ApiResponse> = mapOf(
        "send_request" to handler
    )

    override fun createHandler(api: String): ((String) -> ApiResponse)? {
        return handlersByApi[api]?.let { apiHandler -> { params: String -> apiHandler(params, contract) } }
    }
}
