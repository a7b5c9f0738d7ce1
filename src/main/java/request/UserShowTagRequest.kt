package request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** A reviewer files the user show [userShowId] under the tag [tagId]. */
class UserShowTagRequest(
    userShowId: String,
    tagId: String
) : ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = ApiUrlBuilder.buildUrl("/api/user_show/tag"),
    body = FormEncoder.encodeForm(mapOf("id" to userShowId, "tag_id" to tagId)).toByteArray(),
)
