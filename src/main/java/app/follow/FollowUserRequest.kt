/*
 * Sends a POST to the follow endpoint with a form-encoded body that carries only the given id as
 * followee_id, and expects a basic JSON response.
 */
package app.follow

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

class FollowUserRequest(id: String) : ApiRequest<BasicJsonResponse>(
    requestMethod = Method.POST,
    url = ApiEndpoints.follow(),
    data = FormEncoder.encode(mapOf("followee_id" to id)).toByteArray()
)
