/*
 * Posts the given string map as a form-encoded body to the set-rent-prefer endpoint and expects a
 * basic JSON response.
 */
package app.sell

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class SetRentPreferenceRequest(map: Map<String, String>) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    url = SellApiUrls.setRentPreferUrl(),
    data = FormEncoder.encode(map).toByteArray()
)
