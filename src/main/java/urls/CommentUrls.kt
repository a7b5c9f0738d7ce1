package urls

import com.netease.buff.core.ApiUrlBuilder

/**
 * Addresses of the comment API. Each is built when read, so it follows the current API host.
 */
object CommentUrls {

    val comments: String get() = ApiUrlBuilder.buildUrl("/api/comment/comments")

    val addComment: String get() = ApiUrlBuilder.buildUrl("/api/comment/create")

    val addReply: String get() = ApiUrlBuilder.buildUrl("/api/comment/reply/create")

    val deleteComment: String get() = ApiUrlBuilder.buildUrl("/api/comment/delete")

    val deleteReply: String get() = ApiUrlBuilder.buildUrl("/api/comment/reply/delete")

    val replies: String get() = ApiUrlBuilder.buildUrl("/api/comment/replies")
}
