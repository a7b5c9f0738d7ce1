/*
 * Works like the follow request, but posts the same followee_id form body to the follow-cancel
 * endpoint and expects a basic JSON response.
 */
package app.follow

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class UnfollowUserRequest(id: String) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    url = ApiEndpoints.followCancel(),
    data = FormEncoder.encode(mapOf("followee_id" to id)).toByteArray()
)
