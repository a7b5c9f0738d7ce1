/*
 * Removes several bookmarks of one target type in one call to the batch-delete endpoint, using the
 * same comma-joined JSON body as the batch add.
 */
package app.userCenter.request

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import app.bookmarks.BookmarkTargetType
import app.endpoints.ApiEndpoints
import ui.dialog.FormEncoder

class BookmarkBatchRemoveRequest(type: BookmarkTargetType, ids: List<String>) : ApiRequest<BasicJsonResponse>(
    2,
    ApiEndpoints.deleteBookmarkBatch(),
    formData = FormEncoder.toJson(
        mapOf(
            "target_type" to type.value,
            "target_ids" to ids.joinToString(",")
        )
    ).toByteArray()
) {

    /**
     * As with the batch add, retries follow a TimeoutRetryPolicy built from 5000.
     */
    init {
        setRetryPolicy(TimeoutRetryPolicy(5000))
    }

}
