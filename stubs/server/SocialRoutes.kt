/*
 * Stand-in for the app's API server: the social area — discovery topics, the posts published
 * under them (create, edit, like, browse log), the comments and replies on posts and other
 * items (list, create, delete, like, with the sell orders a comment carries) and user shows
 * (categories, the goods of a category, publish, modify). Its state is kept per ServerState in
 * [SocialState].
 */
package server

import java.util.Collections
import java.util.WeakHashMap

/** Topics, posts, comments and replies, and user shows with their categories, with who liked what. */
class SocialState {

    class Topic(
        val id: String,
        val game: String,
        val title: String,
        val subtitle: String? = null,
        val allowSellOrder: Boolean = false,
        val anonymous: Boolean = false,
    )

    class Post(
        val id: String,
        val topicId: String,
        val authorId: String,
        var content: String,
        var pictures: List<String> = emptyList(),
        var goodsIds: List<String> = emptyList(),
        /** The author's sell orders shown with the post. */
        var sellOrderIds: List<String> = emptyList(),
        /** "1" shown to everyone; "4" in review (its author alone sees it). */
        var state: String = "1",
        val publishedAt: Long = ServerState.now(),
        val likers: MutableSet<String> = LinkedHashSet(),
    )

    class Comment(
        val id: String,
        val targetType: String,
        val targetId: String,
        val authorId: String,
        val content: String,
        val createdAt: Long = ServerState.now(),
        val likers: MutableSet<String> = LinkedHashSet(),
        val replies: MutableList<Reply> = mutableListOf(),
        /** The sell orders the comment carries. */
        var sellOrderIds: List<String> = emptyList(),
    )

    class Reply(
        val id: String,
        val commentId: String,
        val authorId: String,
        val content: String,
        val toUserId: String?,
        val createdAt: Long = ServerState.now(),
    )

    /** A category a user show's goods are filed under: the goods filter [key] = [value]. */
    class ShowCategory(val id: String, val game: String, val key: String, val value: String, val displayName: String)

    class UserShow(
        val id: String,
        val authorId: String,
        val game: String,
        var description: String,
        var goodsIds: List<String>,
        val image: ByteArray,
        val categoryId: String?,
        var tagId: String? = null,
        val publishedAt: Long = ServerState.now(),
    )

    val topics = LinkedHashMap<String, Topic>()
    val posts = LinkedHashMap<String, Post>()
    val comments = LinkedHashMap<String, Comment>()

    val showCategories = mutableListOf(
        ShowCategory("SC1", "csgo", "category_group", "rifle", "Rifle"),
        ShowCategory("SC2", "csgo", "category_group", "knife", "Knife"),
    )
    val userShows = LinkedHashMap<String, UserShow>()

    /** Posts each user opened: user id to post id to the time last opened, newest last. */
    val browseLog = LinkedHashMap<String, LinkedHashMap<String, Long>>()
}

private val socialStates: MutableMap<ServerState, SocialState> = Collections.synchronizedMap(WeakHashMap())

/** The social records of this server. */
val ServerState.social: SocialState
    get() = socialStates.getOrPut(this) { SocialState() }

/** Adds a topic of [game]. */
fun ServerState.addTopic(game: String, title: String, subtitle: String? = null, allowSellOrder: Boolean = false): SocialState.Topic =
    SocialState.Topic(newId("T"), game, title, subtitle, allowSellOrder).also { social.topics[it.id] = it }

/** Adds a post by [author] under [topic]. */
fun ServerState.addPost(topic: SocialState.Topic, author: ServerState.User, content: String): SocialState.Post =
    SocialState.Post(newId("P"), topic.id, author.id, content).also { social.posts[it.id] = it }

/** Adds a user show of [game] by [author] showing [goodsIds]. */
fun ServerState.addUserShow(author: ServerState.User, game: String, description: String, goodsIds: List<String>): SocialState.UserShow =
    SocialState.UserShow(newId("US"), author.id, game, description, goodsIds, ByteArray(1), null).also { social.userShows[it.id] = it }

/** Adds a comment by [author] on the item [targetId] of [targetType] (e.g. "topic_post"). */
fun ServerState.addComment(targetType: String, targetId: String, author: ServerState.User, content: String): SocialState.Comment =
    SocialState.Comment(newId("C"), targetType, targetId, author.id, content).also { social.comments[it.id] = it }

/** Adds a reply by [author] to [comment]. */
fun ServerState.addReply(comment: SocialState.Comment, author: ServerState.User, content: String, toUserId: String? = null): SocialState.Reply =
    SocialState.Reply(newId("R"), comment.id, author.id, content, toUserId).also { comment.replies += it }

object SocialRoutes {

    fun install(table: RouteTable) {
        installTopics(table)
        installPosts(table)
        installComments(table)
        installUserShows(table)
    }

    /** User shows: the categories of a game, publishing a show and editing one. */
    private fun installUserShows(table: RouteTable) {
        table.get("/api/user_show/categories") { call, state ->
            val game = call.param("game") ?: return@get Answers.invalidArgument("game is required")
            Answers.ok(linkedMapOf("categories" to state.social.showCategories.filter { it.game == game }.map {
                linkedMapOf("id" to it.id, "key" to it.key, "value" to it.value, "display_name" to it.displayName)
            }))
        }
        // The goods pickers of the publishing screens: all goods of a game, narrowed by a search
        // text, by a goods id set under the filter key "goods_ids", by the market list's filters
        // (GoodsPageRoutes.matchesFilters) and by the user-show categories' filters (a goods is in a
        // category when its tags hold the category's key and value), ordered by `sort_by`.
        table.get("/api/market/goods/all") { call, state ->
            val game = call.param("game") ?: "csgo"
            val search = call.param("search")?.trim()?.lowercase()
            val ids = call.param("goods_ids")?.let { splitIds(it) }
            val categories = state.social.showCategories.map { it.key }.distinct().mapNotNull { key -> call.param(key)?.let { key to it } }
            val found = state.goods.values.filter { goods ->
                goods.game == game && (search.isNullOrEmpty() || goods.name.lowercase().contains(search)) &&
                    (ids == null || goods.id in ids) && GoodsPageRoutes.matchesFilters(state, goods, call) &&
                    categories.all { (key, value) -> goods.tags[key] == value }
            }.sortedByPrice(call) { state.marketPrice(it.id) }
            val userId = state.userOfSession(call.sessionToken)?.id
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 20)) { Shapes.marketGoods(state, it, userId) })
        }
        table.post("/api/user_show/publish", signedIn { call, state, user ->
            val game = call.param("game")
            val goodsIds = splitIds(call.param("goods_ids"))
            val image = call.param("image")?.let { runCatching { java.util.Base64.getDecoder().decode(it) }.getOrNull() }
            val description = call.param("description").orEmpty()
            when {
                state.game(game) == null -> Answers.invalidArgument("Unknown game $game")
                image == null || image.isEmpty() -> Answers.invalidArgument("Please pick a screenshot")
                goodsIds.isEmpty() || goodsIds.any { state.goods[it]?.game != game } -> Answers.invalidArgument("Pick at least one goods of the game")
                description.length > 24 -> Answers.invalidArgument("A description has at most 24 characters")
                else -> {
                    val show = SocialState.UserShow(state.newId("US"), user.id, game!!, description, goodsIds, image, call.param("category_id"))
                    state.social.userShows[show.id] = show
                    Answers.ok(linkedMapOf("id" to show.id))
                }
            }
        })
        table.post("/api/user_show/modify", signedIn { call, state, user ->
            val show = state.social.userShows[call.param("id")]
            val goodsIds = splitIds(call.param("goods_ids"))
            val description = call.param("description").orEmpty()
            when {
                show == null -> Answers.error(Answers.NOT_FOUND, "The user show does not exist")
                show.authorId != user.id -> Answers.invalidArgument("Only the author may edit the user show")
                goodsIds.isEmpty() -> Answers.invalidArgument("Pick at least one goods")
                description.length > 24 -> Answers.invalidArgument("A description has at most 24 characters")
                else -> {
                    show.description = description
                    show.goodsIds = goodsIds
                    show.tagId = call.param("tag_id")
                    Answers.ok(null)
                }
            }
        })
    }

    /** The topic list, by game, narrowed to a search text or a single topic. */
    private fun installTopics(table: RouteTable) {
        table.get("/api/topic") { call, state ->
            val game = call.param("game")
            val search = call.param("search")?.trim()?.lowercase()
            val topicId = call.param("topic_id")
            val found = state.social.topics.values.filter { topic ->
                (game == null || topic.game == game) &&
                    (search.isNullOrEmpty() || topic.title.lowercase().contains(search)) &&
                    (topicId == null || topic.id == topicId)
            }
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 20)) { topicShape(state, it) })
        }
    }

    /** Posts: a topic's list, one post, the user's own, create, modify, like, browse log. */
    private fun installPosts(table: RouteTable) {
        table.get("/api/topic/posts") { call, state ->
            val viewer = state.userOfSession(call.sessionToken)
            val topicId = call.param("social_topic_id")
            val search = call.param("search")?.trim()?.lowercase()
            val found = state.social.posts.values.filter { post ->
                (post.state == "1" || post.authorId == viewer?.id) &&
                    (topicId == null || post.topicId == topicId) &&
                    (search.isNullOrEmpty() || post.content.lowercase().contains(search))
            }.sortedByDescending { it.publishedAt }
            Answers.ok(postPage(state, found, call.intParam("page_num", 1), call.intParam("page_size", 20), viewer?.id))
        }
        table.get("/api/topic/posts/detail") { call, state ->
            val viewer = state.userOfSession(call.sessionToken)
            val post = state.social.posts[call.param("social_topic_post_id")]
                ?: return@get Answers.error(Answers.NOT_FOUND, "The post does not exist")
            Answers.ok(postPage(state, listOf(post), 1, 1, viewer?.id))
        }
        table.get("/api/topic/posts/my", signedIn { call, state, user ->
            val wanted = call.param("state")
            val mine = state.social.posts.values.filter { it.authorId == user.id && (wanted.isNullOrEmpty() || it.state == wanted) }
            Answers.ok(postPage(state, mine.reversed(), call.intParam("page_num", 1), call.intParam("page_size", 20), user.id))
        })
        table.post("/api/topic/posts/create", signedIn { call, state, user ->
            val topic = state.social.topics[call.param("social_topic_id")]
            val content = call.param("content")?.trim()
            when {
                topic == null -> Answers.invalidArgument("Please pick a topic")
                content.isNullOrEmpty() -> Answers.invalidArgument("content is required")
                call.param("sell_orders") != null && !topic.allowSellOrder ->
                    Answers.invalidArgument("This topic does not allow sell orders")
                else -> {
                    val post = state.addPost(topic, user, content).apply {
                        pictures = splitIds(call.param("pictures"))
                        goodsIds = splitIds(call.param("goods_ids"))
                        sellOrderIds = splitIds(call.param("sell_orders"))
                    }
                    Answers.ok(postPage(state, listOf(post), 1, 1, user.id))
                }
            }
        })
        table.post("/api/topic/posts/modify", signedIn { call, state, user ->
            val post = state.social.posts[call.param("social_topic_post_id")]
            val content = call.param("content")?.trim()
            when {
                post == null -> Answers.error(Answers.NOT_FOUND, "The post does not exist")
                post.authorId != user.id -> Answers.invalidArgument("Only the author may edit the post")
                content.isNullOrEmpty() -> Answers.invalidArgument("content is required")
                else -> {
                    post.content = content
                    post.pictures = splitIds(call.param("pictures"))
                    post.goodsIds = splitIds(call.param("goods_ids"))
                    Answers.ok(postPage(state, listOf(post), 1, 1, user.id))
                }
            }
        })
        table.post("/api/topic/posts/up", signedIn { call, state, user ->
            val post = state.social.posts[call.param("social_topic_post_id")]
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The post does not exist")
            post.likers += user.id
            Answers.ok(null)
        })
        table.post("/api/topic/posts/cancel/up", signedIn { call, state, user ->
            val post = state.social.posts[call.param("social_topic_post_id")]
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The post does not exist")
            post.likers -= user.id
            Answers.ok(null)
        })
        table.post("/account/api/browse_log/topic", signedIn { call, state, user ->
            val postId = call.param("social_topic_post_id") ?: return@signedIn Answers.invalidArgument("social_topic_post_id is required")
            state.social.browseLog.getOrPut(user.id) { LinkedHashMap() }.apply { remove(postId); put(postId, ServerState.now()) }
            Answers.ok(null)
        })
    }

    /** Comments and replies on any item, with their likes. */
    private fun installComments(table: RouteTable) {
        table.get("/api/comment/comments") { call, state ->
            val viewer = state.userOfSession(call.sessionToken)?.id
            val targetType = call.param("target_type") ?: return@get Answers.invalidArgument("target_type is required")
            val targetId = call.param("target_id") ?: return@get Answers.invalidArgument("target_id is required")
            val sortBy = call.param("sort_by") ?: "time"
            val found = state.social.comments.values.filter { it.targetType == targetType && it.targetId == targetId }
                .let { list -> if (sortBy == "rank") list.sortedByDescending { it.likers.size } else list.sortedByDescending { it.createdAt } }
            val page = Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 20)) { commentShape(state, it, viewer) }
            Answers.ok(LinkedHashMap(page).apply {
                putAll(sellOrderInfos(state, found.flatMap { it.sellOrderIds }))
                put("order", sortBy)
                put("comment_state", true)
                put("replies", found.sumOf { 1L + it.replies.size })
                put("comment_target_author_id", targetAuthor(state, targetType, targetId))
            })
        }
        table.get("/api/comment/replies") { call, state ->
            val viewer = state.userOfSession(call.sessionToken)?.id
            val comment = state.social.comments[call.param("comment_id")]
                ?: return@get Answers.error(Answers.NOT_FOUND, "The comment was deleted")
            val page = Shapes.page(comment.replies, call.intParam("page_num", 1), call.intParam("page_size", 60)) { replyShape(state, it, viewer) }
            Answers.ok(LinkedHashMap(page).apply {
                putAll(sellOrderInfos(state, comment.sellOrderIds))
                put("comment", commentShape(state, comment, viewer))
                put("comment_state", true)
                put("comment_target_author_id", targetAuthor(state, comment.targetType, comment.targetId))
            })
        }
        table.post("/api/comment/create", signedIn { call, state, user ->
            val type = call.param("comment_type")
            val targetId = call.param("type_id")
            val message = call.param("message")?.trim()
            when {
                type.isNullOrEmpty() || targetId.isNullOrEmpty() -> Answers.invalidArgument("comment_type and type_id are required")
                message.isNullOrEmpty() -> Answers.invalidArgument("message is required")
                message.length > state.launchConfig.commentTextLimitMax ->
                    Answers.invalidArgument("A comment has at most ${state.launchConfig.commentTextLimitMax} characters")
                type == "topic_post" && state.social.posts[targetId] == null -> Answers.error(Answers.NOT_FOUND, "The post does not exist")
                else -> Answers.ok(linkedMapOf("comment_id" to state.addComment(type, targetId, user, message).apply {
                    sellOrderIds = splitIds(call.param("sell_orders")).filter { it in state.sellOrders }
                }.id))
            }
        })
        table.post("/api/comment/reply/create", signedIn { call, state, user ->
            val comment = state.social.comments[call.param("comment_id")]
            val message = call.param("message")?.trim()
            val toReply = call.param("reply_id")?.takeIf { it.isNotEmpty() && it != "null" }
                ?.let { id -> comment?.replies?.firstOrNull { it.id == id } }
            when {
                comment == null -> Answers.error(Answers.NOT_FOUND, "The comment was deleted")
                message.isNullOrEmpty() -> Answers.invalidArgument("message is required")
                else -> Answers.ok(linkedMapOf("reply_id" to state.addReply(comment, user, message, toReply?.authorId).id))
            }
        })
        table.post("/api/comment/delete", signedIn { call, state, user ->
            val comment = state.social.comments[call.param("comment_id")]
            when {
                comment == null -> Answers.error(Answers.NOT_FOUND, "The comment was deleted")
                comment.authorId != user.id && targetAuthor(state, comment.targetType, comment.targetId) != user.id ->
                    Answers.invalidArgument("Only the author may delete the comment")
                else -> {
                    state.social.comments.remove(comment.id)
                    Answers.ok(null)
                }
            }
        })
        table.post("/api/comment/reply/delete", signedIn { call, state, user ->
            val comment = state.social.comments[call.param("comment_id")]
            val reply = comment?.replies?.firstOrNull { it.id == call.param("reply_id") }
            // The reply's author, the comment's author and the commented item's author may delete it.
            when {
                reply == null -> Answers.error(Answers.NOT_FOUND, "The reply was deleted")
                user.id != reply.authorId && user.id != comment.authorId &&
                    user.id != targetAuthor(state, comment.targetType, comment.targetId) ->
                    Answers.invalidArgument("Only the authors may delete the reply")
                else -> {
                    comment.replies.remove(reply)
                    Answers.ok(null)
                }
            }
        })
        table.post("/api/comment/up", signedIn { call, state, user ->
            val comment = state.social.comments[call.param("comment_id")]
                ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The comment was deleted")
            if (call.param("action") == "up") comment.likers += user.id else comment.likers -= user.id
            Answers.ok(null)
        })
    }

    private fun splitIds(text: String?): List<String> = text?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    private fun targetAuthor(state: ServerState, targetType: String, targetId: String): String? =
        if (targetType == "topic_post") state.social.posts[targetId]?.authorId else null

    /** `topic/model/Topic`. */
    fun topicShape(state: ServerState, topic: SocialState.Topic): Map<String, Any?> {
        val posts = state.social.posts.values.filter { it.topicId == topic.id && it.state == "1" }
        return linkedMapOf(
            "id" to topic.id,
            "title" to topic.title,
            "subtitle" to topic.subtitle,
            "primary_count" to posts.size,
            "secondary_count" to posts.sumOf { it.likers.size },
            "allow_sell_order" to topic.allowSellOrder,
            "anonymous" to topic.anonymous,
        )
    }

    /** `market/model/BasicUser`, with the user's memberships. */
    private fun basicUser(state: ServerState, userId: String): Map<String, Any?> {
        val user = state.users[userId]
        return linkedMapOf("user_id" to userId, "nickname" to (user?.nickname ?: "User"), "avatar" to user?.avatar, "v_types" to user?.vipTypes)
    }

    /** A page of `topic/model/TopicPost` with the topics, goods and authors they name. */
    fun postPage(state: ServerState, posts: List<SocialState.Post>, pageNum: Int, pageSize: Int, viewer: String?): Map<String, Any?> {
        val page = Shapes.page(posts, pageNum, pageSize) { post ->
            linkedMapOf(
                "id" to post.id,
                "author_id" to post.authorId,
                "social_topic_id" to post.topicId,
                "content" to post.content,
                "pictures" to post.pictures.map { mapOf("url" to it) },
                "goods_list" to post.goodsIds.mapNotNull { state.goods[it] }.map { goods ->
                    linkedMapOf("goods_id" to goods.id, "appid" to state.game(goods.game)?.appId, "game" to goods.game,
                        "name" to goods.name, "icon_url" to goods.iconUrl)
                },
                "liked" to (viewer != null && viewer in post.likers),
                "bookmarked" to SocialActionRoutes.bookmarked(state, viewer, SocialActionRoutes.TOPIC_POST, post.id),
                "has_followed" to FollowRoutes.followed(state, viewer, post.authorId),
                "sell_orders" to post.sellOrderIds,
                "ups_num" to post.likers.size,
                "replies" to state.social.comments.values.filter { it.targetType == "topic_post" && it.targetId == post.id }
                    .sumOf { 1L + it.replies.size },
                "comment_state" to true,
                "state" to post.state,
                "publish_time" to post.publishedAt,
            )
        }
        return LinkedHashMap(page).apply {
            put("social_topic_infos", posts.mapNotNull { state.social.topics[it.topicId] }.associate { it.id to topicShape(state, it) })
            put("user_infos", posts.map { it.authorId }.distinct().associateWith { basicUser(state, it) })
            val sellOrders = posts.flatMap { it.sellOrderIds }.distinct().mapNotNull { state.sellOrders[it] }
            put("goods_infos", (posts.flatMap { it.goodsIds } + sellOrders.map { it.goodsId }).distinct().mapNotNull { state.goods[it] }
                .associate { it.id to Shapes.goodsSummary(state, it) })
            put("sell_orders_info", sellOrders.associate { it.id to Shapes.sellOrder(state, it) })
        }
    }

    /** `comment_reply/model/Comment`, with its first replies. */
    private fun commentShape(state: ServerState, comment: SocialState.Comment, viewer: String?): Map<String, Any?> = linkedMapOf(
        "id" to comment.id,
        "user" to basicUser(state, comment.authorId),
        "target_type" to comment.targetType,
        "target_id" to comment.targetId,
        "content" to comment.content,
        "created_at" to comment.createdAt,
        "like_num" to comment.likers.size,
        "liked" to (viewer != null && viewer in comment.likers),
        "replies" to comment.replies.take(3).map { replyShape(state, it, viewer) },
        "reply_count" to comment.replies.size,
        "sell_orders" to comment.sellOrderIds,
    )

    /** The sell orders [ids] (`sell_orders_info`) with their goods (`goods_infos`), as comment pages carry them. */
    private fun sellOrderInfos(state: ServerState, ids: List<String>): Map<String, Any?> {
        val orders = ids.distinct().mapNotNull { state.sellOrders[it] }
        return linkedMapOf(
            "sell_orders_info" to orders.associate { it.id to Shapes.sellOrder(state, it) },
            "goods_infos" to orders.map { it.goodsId }.distinct().mapNotNull { state.goods[it] }.associate { it.id to Shapes.goodsSummary(state, it) },
        )
    }

    /** `comment_reply/model/Reply`. */
    private fun replyShape(state: ServerState, reply: SocialState.Reply, viewer: String?): Map<String, Any?> = linkedMapOf(
        "id" to reply.id,
        "comment_id" to reply.commentId,
        "user" to basicUser(state, reply.authorId),
        "content" to reply.content,
        "to_user" to reply.toUserId?.let { basicUser(state, it) },
        "created_at" to reply.createdAt,
        "like_num" to SocialActionRoutes.likers(state, "reply", reply.id).size,
        "liked" to (viewer in SocialActionRoutes.likers(state, "reply", reply.id)),
    )
}
