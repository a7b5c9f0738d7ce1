/*
 * Stand-in for the app's API server: the user's social messages (`/api/message/social_messages`),
 * built from the social state — "comment": the comments others left on the user's posts and user
 * shows, newest first; "up": the likes others gave the user's posts; "system" and "trade": the
 * messages the server sent the user (see NoticeRoutes).
 */
package server

object MessageRoutes {

    fun installMessages(table: RouteTable) {
        table.get("/api/message/social_messages", signedIn { call, state, user ->
            val messages = when (call.param("type")) {
                "comment" -> comments(state, user)
                "up" -> likes(state, user)
                "system", "trade" -> NoticeRoutes.messages(state, user, call.param("type")!!)
                else -> return@signedIn Answers.invalidArgument("type must be comment, up, system or trade")
            }
            Answers.ok(Shapes.page(messages, call.intParam("page_num", 1), call.intParam("page_size", 20)) { it })
        })
    }

    /** `messenger/network/model/SocialMessage` of each comment by another user on an item of [user]'s. */
    private fun comments(state: ServerState, user: ServerState.User): List<Map<String, Any?>> =
        state.social.comments.values.filter { it.authorId != user.id }.mapNotNull { comment ->
            val content = when (comment.targetType) {
                "topic_post" -> state.social.posts[comment.targetId]?.takeIf { it.authorId == user.id }?.content
                "user_show" -> state.social.userShows[comment.targetId]?.takeIf { it.authorId == user.id }?.description
                else -> null
            } ?: return@mapNotNull null
            message(state, comment.id, comment.authorId, comment.createdAt, comment.content, content)
        }.sortedByDescending { it["created_at"] as Long }

    /** `SocialMessage` of each like by another user on a post of [user]'s. */
    private fun likes(state: ServerState, user: ServerState.User): List<Map<String, Any?>> =
        state.social.posts.values.filter { it.authorId == user.id }.flatMap { post ->
            post.likers.filter { it != user.id }.map { liker -> message(state, "${post.id}-$liker", liker, post.publishedAt, null, post.content) }
        }

    private fun message(state: ServerState, id: String, fromId: String, at: Long, comment: String?, originalContent: String): Map<String, Any?> {
        val from = state.users[fromId]
        return linkedMapOf(
            "id" to id,
            "user" to linkedMapOf("user_id" to fromId, "nickname" to (from?.nickname ?: ""), "avatar" to from?.avatar),
            "created_at" to at,
            "comment" to comment,
            "original_content" to originalContent,
        )
    }
}
