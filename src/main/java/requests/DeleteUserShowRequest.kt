package requests

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** Deletes the user show [userShowId] (of the game [appId]) its author published. */
class DeleteUserShowRequest(
    userShowId: String,
    appId: String
) : ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = ApiUrlBuilder.buildUrl("/api/user_show/delete"),
    body = FormEncoder.encodeForm(mapOf("id" to userShowId, "appid" to appId)).toByteArray(),
)
