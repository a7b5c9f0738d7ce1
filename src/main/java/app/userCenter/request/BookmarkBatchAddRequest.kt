/*
 * Adds several bookmarks of one target type in a single POST, sending the ids as one comma-joined
 * string.
 */
package app.userCenter.request

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import app.bookmarks.BookmarkTargetType
import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder

/**
 * type.value fills target_type, and ids a and b become target_ids a,b.
 */
class BookmarkBatchAddRequest(type: BookmarkTargetType, ids: List<String>) : ApiRequest<BasicJsonResponse>(
    Method.POST,
    ApiEndpoints.addBookmarkBatch(),
    formData = FormEncoder.toJson(
        mapOf(
            "target_type" to type.value,
            "target_ids" to ids.joinToString(",")
        )
    ).toByteArray()
) {

    init {
        setRetryPolicy(TimeoutRetryPolicy(5000))
    }

}
