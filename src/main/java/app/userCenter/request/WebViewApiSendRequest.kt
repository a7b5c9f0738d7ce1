/*
 * Forwards a web-view call to the given url, turning the method string into a method code and
 * placing data in the query for GET or in a JSON body for POST.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.market.model.manualConfirm.OrderDetailPageButtonInfo
import com.netease.buff.userCenter.network.response.WebViewApiSendResponse
import http.NameValuePair
import ui.dialog.FormEncoder

/**
 * A method string matching neither id gets the non-POST code with no params and no body, so its
 * data is not sent.
 */
class WebViewApiSendRequest(url: String, method: String, data: Map<String, String>) : ApiRequest<WebViewApiSendResponse>(
    if (method == OrderDetailPageButtonInfo.HttpMethod.POST.id) 1 else 0,
    url,
    params = if (method == OrderDetailPageButtonInfo.HttpMethod.GET.id) {
        data.map { NameValuePair(it.key, it.value) }.toTypedArray()
    } else {
        null
    },
    formData = if (method == OrderDetailPageButtonInfo.HttpMethod.POST.id) {
        FormEncoder.toJson(data).toByteArray()
    } else {
        null
    }
)
