/*
 * Builds a POST request that submits one link to the inspect-add endpoint.
 */
package app.inspect

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.inspection.csgo2.network.response.AddInspectCs2Response
import market.inspect.InspectApi
import ui.dialog.FormEncoder

/**
 * The body is a JSON object with the single key link, serialized by Moshi and sent as UTF-8 bytes.
 */
class AddInspectRequest(link: String) :
    ApiRequest<AddInspectCs2Response>(
        method = Method.POST,
        suffixUrl = InspectApi.getAddInspectUrl(),
        postData = FormEncoder.json().moshi().adapter(Map::class.java)
            .toJson(mapOf("link" to link)).toByteArray()
    )
