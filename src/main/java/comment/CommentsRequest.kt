package comment

import com.netease.buff.R
import com.netease.buff.comment_reply.network.response.CommentsResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair
import router.CommentRouter
import urls.CommentUrls

/**
 * One page of the comments on item [targetId] of kind [targetType], in [sortOrder] (the server's
 * order when null); [ratingKey] narrows them to the comments on one player rating.
 */
class CommentsRequest(
    targetType: CommentRouter.TargetType,
    targetId: String,
    page: Int,
    pageSize: Int,
    sortOrder: SortOrder? = null,
    ratingKey: String? = null
) : ApiRequest<CommentsResponse>(Method.GET, CommentUrls.comments, params(targetType, targetId, page, pageSize, sortOrder, ratingKey)) {

    /** The orders comments can be listed in; [value] is the API's sort key, [titleRes] its menu title. */
    enum class SortOrder(val value: String, val titleRes: Int) {
        RANK("rank", R.string.sort_hotness),
        TIME("time", R.string.sort_time)
    }

    companion object {
        private fun params(
            targetType: CommentRouter.TargetType,
            targetId: String,
            page: Int,
            pageSize: Int,
            sortOrder: SortOrder?,
            ratingKey: String?
        ): Array<NameValuePair> = listOfNotNull(
            NameValuePair("target_type", targetType.value),
            NameValuePair("target_id", targetId),
            NameValuePair("page_num", page),
            NameValuePair("page_size", pageSize),
            sortOrder?.let { NameValuePair("sort_by", it.value) },
            ratingKey?.let { NameValuePair("rating_key", it) }
        ).toTypedArray()
    }
}
