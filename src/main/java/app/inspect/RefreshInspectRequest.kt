/*
 * Builds a POST request to the inspect refresh-state endpoint for one asset.
 */
package app.inspect

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.inspection.csgo2.network.response.RefreshInspectCs2Response
import market.inspect.InspectApi
import ui.dialog.FormEncoder

/**
 * Sends assetId and contextId as a JSON object under the keys assetid and contextid, encoded as
 * UTF-8 bytes.
 */
class RefreshInspectRequest(assetId: String, contextId: String) :
    ApiRequest<RefreshInspectCs2Response>(
        method = Method.POST,
        suffixUrl = InspectApi.getRefreshStateUrl(),
        postData = FormEncoder.json().moshi().adapter(Map::class.java).toJson(
            mapOf("assetid" to assetId, "contextid" to contextId)
        ).toByteArray()
    )
