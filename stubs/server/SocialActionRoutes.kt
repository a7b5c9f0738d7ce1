/*
 * Stand-in for the app's API server: what a user does to the items of the other areas — bookmarking
 * goods, sell orders, auctions, articles, topic posts and user shows in batches
 * (`/account/api/{add,check}_bookmark/batch`; BookmarkRoutes removes them), the bookmarked topic
 * posts (`/account/api/bookmark/social_topic_posts`), liking articles, user shows and replies
 * (`/api/news/up`, `/api/market/preview/{,cancel/}up`, `/api/comment/up/reply/`), deleting a user
 * show (`/api/user_show/delete`) and changing a post's state (`/api/topic/posts/change_state`).
 * The likes and the bookmarks of posts and user shows are kept per ServerState in [SocialActions].
 */
package server

import java.util.Collections
import java.util.WeakHashMap

/** Who liked what, and the topic posts and user shows each user bookmarked. */
class SocialActions {
    /** The users who liked an item, by "type id" (type "article", "user_show" or "reply"). */
    val likers = LinkedHashMap<String, MutableSet<String>>()

    /** Each user's bookmarks of topic posts and user shows: user id to target type to ids, oldest first. */
    val bookmarks = LinkedHashMap<String, MutableMap<String, MutableSet<String>>>()
}

private val actionStates: MutableMap<ServerState, SocialActions> = Collections.synchronizedMap(WeakHashMap())

/** The likes and social bookmarks of this server. */
val ServerState.socialActions: SocialActions
    get() = actionStates.getOrPut(this) { SocialActions() }

object SocialActionRoutes {

    const val TOPIC_POST = "social_topic_post"
    const val USER_SHOW = "user_show"

    fun install(table: RouteTable) {
        installBookmarks(table)
        installLikes(table)
        // Only the author deletes a user show.
        table.post("/api/user_show/delete", signedIn { call, state, user ->
            val show = state.social.userShows[call.param("id")]
            when {
                show == null -> Answers.error(Answers.NOT_FOUND, "The user show does not exist")
                show.authorId != user.id -> Answers.invalidArgument("Only the author may delete the user show")
                else -> {
                    state.social.userShows.remove(show.id)
                    Answers.ok(null)
                }
            }
        })
        // The author deletes a post ("2"); a topic admin sets any state ("1" shown, "2" deleted, "3" hidden, "4" in review).
        table.post("/api/topic/posts/change_state", signedIn { call, state, user ->
            val post = state.social.posts[call.param("social_topic_post_id")]
            val wanted = call.param("state")
            val admin = state.userMeta[user.id]?.get("is_topic_admin") == true
            when {
                post == null -> Answers.error(Answers.NOT_FOUND, "The post does not exist")
                wanted !in listOf("1", "2", "3", "4") -> Answers.invalidArgument("Unknown state $wanted")
                !admin && (post.authorId != user.id || wanted != "2") -> Answers.invalidArgument("You may not change this post")
                else -> {
                    post.state = wanted!!
                    Answers.ok(null)
                }
            }
        })
    }

    private fun installBookmarks(table: RouteTable) {
        // Bookmarks the comma-joined target_ids of target_type; each must exist.
        table.post("/account/api/add_bookmark/batch", signedIn { call, state, user ->
            val type = call.param("target_type")
            val ids = call.param("target_ids").orEmpty().split(',').filter { it.isNotBlank() }
            val missing = ids.firstOrNull { !exists(state, type, it) }
            when {
                ids.isEmpty() -> Answers.invalidArgument("target_ids is required")
                missing != null -> Answers.error(Answers.NOT_FOUND, "Nothing to bookmark under $missing")
                type == "article" -> {
                    val articles = state.news.bookmarks.getOrPut(user.id) { LinkedHashMap() }
                    ids.forEach { articles.remove(it); articles[it] = ServerState.now() }
                    Answers.ok(null)
                }
                else -> {
                    val set = bookmarks(state, user.id, type)!!
                    ids.forEach { set.remove(it); set.add(it) }
                    Answers.ok(null)
                }
            }
        })
        // Which of the comma-joined target_ids of target_type the user bookmarked.
        table.get("/account/api/check_bookmark/batch", signedIn { call, state, user ->
            val type = call.param("target_type")
            if (type != "article" && bookmarks(state, user.id, type) == null) {
                return@signedIn Answers.invalidArgument("Unknown target type $type")
            }
            val ids = call.param("target_ids").orEmpty().split(',').filter { it.isNotBlank() }
            Answers.ok(ids.associateWith { bookmarked(state, user.id, type!!, it) })
        })
        // The user's bookmarked posts that are still shown, last bookmarked first.
        table.get("/account/api/bookmark/social_topic_posts", signedIn { call, state, user ->
            val posts = bookmarks(state, user.id, TOPIC_POST)!!.reversed().mapNotNull { state.social.posts[it] }.filter { it.state == "1" }
            Answers.ok(SocialRoutes.postPage(state, posts, call.intParam("page_num", 1), call.intParam("page_size", 20), user.id))
        })
    }

    private fun installLikes(table: RouteTable) {
        table.post("/api/news/up", signedIn { call, state, user ->
            val id = call.param("article_id")
            if (state.news.articles[id] == null) return@signedIn Answers.error(Answers.NOT_FOUND, "This article was removed")
            like(state, "article", id!!, user, call.param("action") == "up")
        })
        table.post("/api/market/preview/up", signedIn { call, state, user ->
            val id = call.param("preview_id")
            if (state.social.userShows[id] == null) return@signedIn Answers.error(Answers.NOT_FOUND, "The user show does not exist")
            like(state, USER_SHOW, id!!, user, true)
        })
        table.post("/api/market/preview/cancel/up", signedIn { call, state, user ->
            val id = call.param("preview_id")
            if (state.social.userShows[id] == null) return@signedIn Answers.error(Answers.NOT_FOUND, "The user show does not exist")
            like(state, USER_SHOW, id!!, user, false)
        })
        table.post("/api/comment/up/reply", signedIn { call, state, user ->
            val reply = state.social.comments[call.param("comment_id")]?.replies?.firstOrNull { it.id == call.param("reply_id") }
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The reply was deleted")
            like(state, "reply", reply.id, user, call.param("action") == "up")
        })
    }

    private fun like(state: ServerState, type: String, id: String, user: ServerState.User, liked: Boolean): Answer {
        val likers = state.socialActions.likers.getOrPut("$type $id") { LinkedHashSet() }
        if (liked) likers += user.id else likers -= user.id
        return Answers.ok(null)
    }

    /** The users who liked item [id] of [type] ("article", "user_show", "reply"). */
    fun likers(state: ServerState, type: String, id: String): Set<String> = state.socialActions.likers["$type $id"].orEmpty()

    /** Whether [userId] bookmarked item [id] of [type]. */
    fun bookmarked(state: ServerState, userId: String?, type: String, id: String): Boolean = when {
        userId == null -> false
        type == "article" -> state.news.bookmarks[userId]?.containsKey(id) == true
        else -> bookmarks(state, userId, type)?.contains(id) == true
    }

    /** The user's bookmarks of [type] (not articles, which keep their time), oldest first; null for a type not known here. */
    fun bookmarks(state: ServerState, userId: String, type: String?): MutableSet<String>? = when (type) {
        "goods" -> state.bookmarks.getOrPut(userId) { LinkedHashSet() }
        "sell_order" -> state.sellOrderBookmarks.getOrPut(userId) { LinkedHashSet() }
        "urgent_sale" -> state.auctionZone.followed.getOrPut(userId) { LinkedHashSet() }
        TOPIC_POST, USER_SHOW -> state.socialActions.bookmarks.getOrPut(userId) { LinkedHashMap() }.getOrPut(type) { LinkedHashSet() }
        else -> null
    }

    private fun exists(state: ServerState, type: String?, id: String): Boolean = when (type) {
        "goods" -> id in state.goods
        "sell_order" -> id in state.sellOrders
        "urgent_sale" -> id in state.auctionZone.auctions
        "article" -> id in state.news.articles
        TOPIC_POST -> id in state.social.posts
        USER_SHOW -> id in state.social.userShows
        else -> false
    }
}
