/*
 * POST to filterOptionRemove whose UTF-8 form body carries only item_id, parsed as
 * BasicJsonResponse.
 */
package request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class ItemIdRequest(id: String) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.filterOptionRemove(),
    postData = FormEncoder.encode(mapOf(
        "item_id" to id,
    )).toByteArray(Charsets.UTF_8)
)
