/*
 * Asks which of the given targets are bookmarked, sending target_type and the comma-joined
 * target_ids as query parameters of a GET.
 */
package app.userCenter.request

import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.userCenter.network.response.BookmarkCheckResponse
import app.bookmarks.BookmarkTargetType
import app.endpoints.ApiEndpoints
import http.NameValuePair

class BookmarkCheckRequest(type: BookmarkTargetType, ids: List<String>) : ApiRequest<BookmarkCheckResponse>(
    Method.GET,
    ApiEndpoints.checkBookmarkBatch(),
    params = arrayOf(
        NameValuePair("target_type", type.value),
        NameValuePair("target_ids", ids.joinToString(","))
    )
) {

    /**
     * Uses a TimeoutRetryPolicy built from 5000, matching the batch add and remove requests.
     */
    init {
        setRetryPolicy(TimeoutRetryPolicy(5000))
    }

}
