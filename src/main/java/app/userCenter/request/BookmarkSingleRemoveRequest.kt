/*
 * Sends one target_type and target_id pair as a JSON body to the endpoint from
 * ApiEndpoints.topBookmark(), with method code 2 and the inherited retry policy.
 */
package app.userCenter.request

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import app.bookmarks.BookmarkTargetType
import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder

class BookmarkSingleRemoveRequest(type: BookmarkTargetType, id: String) : ApiRequest<BasicJsonResponse>(
    2,
    ApiEndpoints.topBookmark(),
    formData = FormEncoder.toJson(
        mapOf(
            "target_type" to type.value,
            "target_id" to id
        )
    ).toByteArray()
)
