/*
 * Stand-in for the app's API server: the browse history's topic-post and user-show lists
 * (`/account/api/browse_log/topic`, `/account/api/browse_log/user_show`), adding an item to the
 * history (`/account/api/browse_log/add`) and deleting a post or user show from it (the articles'
 * delete stays with NewsRoutes). Posts read are kept in SocialState.browseLog, articles in
 * NewsState.browseLog, user shows viewed here.
 */
package server

import java.util.Collections
import java.util.WeakHashMap

private val userShowLogs: MutableMap<ServerState, LinkedHashMap<String, LinkedHashMap<String, Long>>> =
    Collections.synchronizedMap(WeakHashMap())

/** The user shows each user viewed: user id to show id to the time last viewed, newest last. */
val ServerState.userShowBrowseLog: LinkedHashMap<String, LinkedHashMap<String, Long>>
    get() = userShowLogs.getOrPut(this) { LinkedHashMap() }

object BrowseLogRoutes {

    /** The game a call names, by name or by Steam app id. */
    private fun gameOf(call: Call, state: ServerState): String =
        call.param("game")?.let { game -> state.games.firstOrNull { it.appId == game }?.name ?: game } ?: "csgo"

    /** [log]'s ids, last read first. */
    private fun newestFirst(log: Map<String, Long>?): List<Pair<String, Long>> =
        log.orEmpty().entries.reversed().sortedByDescending { it.value }.map { it.key to it.value }

    private fun LinkedHashMap<String, Long>.touch(id: String) { remove(id); put(id, ServerState.now()) }

    /** `usershow/network/model/UserShowItem`. */
    private fun userShow(state: ServerState, show: SocialState.UserShow): Map<String, Any?> = linkedMapOf(
        "id" to show.id,
        "appid" to state.game(show.game)?.appId,
        "game" to show.game,
        "description" to show.description,
        "goods_list" to show.goodsIds.mapNotNull { state.goods[it] }.map { goods ->
            linkedMapOf("goods_id" to goods.id, "appid" to state.game(goods.game)?.appId, "game" to goods.game,
                "name" to goods.name, "icon_url" to goods.iconUrl)
        },
        "icon_url" to "/user_show/${show.id}.png",
        "icon_width" to 160,
        "icon_height" to 90,
        "publish_time" to show.publishedAt,
        "up" to false,
        "ups_num" to 0,
        "replies" to state.social.comments.values.count { it.targetType == "user_show" && it.targetId == show.id },
        "user_id" to show.authorId,
        "state" to "1",
        "tag_ids" to listOfNotNull(show.tagId),
    )

    fun installBrowseLog(table: RouteTable) {
        // The posts the user read in a game, last read first, each with its browse_time.
        table.get("/account/api/browse_log/topic", signedIn { call, state, user ->
            val game = gameOf(call, state)
            val search = call.param("search")?.trim()?.lowercase()
            val read = newestFirst(state.social.browseLog[user.id]).mapNotNull { (id, at) -> state.social.posts[id]?.let { it to at } }
                .filter { (post, _) ->
                    state.social.topics[post.topicId]?.game == game && (post.state == "1" || post.authorId == user.id) &&
                        (search.isNullOrEmpty() || post.content.lowercase().contains(search))
                }
            val readAt = read.associate { (post, at) -> post.id to at }
            val page = SocialRoutes.postPage(state, read.map { it.first }, call.intParam("page_num", 1), call.intParam("page_size", 20), user.id)
            Answers.ok(LinkedHashMap(page).apply {
                put("items", (page["items"] as List<*>).map { item ->
                    LinkedHashMap(item as Map<*, *>).apply { put("browse_time", readAt[get("id")]) }
                })
            })
        })
        // The user shows the user viewed in a game, last viewed first.
        table.get("/account/api/browse_log/user_show", signedIn { call, state, user ->
            val game = gameOf(call, state)
            val search = call.param("search")?.trim()?.lowercase()
            val viewed = newestFirst(state.userShowBrowseLog[user.id]).mapNotNull { (id, _) -> state.social.userShows[id] }
                .filter { it.game == game && (search.isNullOrEmpty() || it.description.lowercase().contains(search)) }
            val shown = Shapes.page(viewed, call.intParam("page_num", 1), call.intParam("page_size", 20)) { it }["items"] as List<*>
            Answers.ok(Shapes.page(viewed, call.intParam("page_num", 1), call.intParam("page_size", 20), mapOf(
                "goods_infos" to shown.flatMap { (it as SocialState.UserShow).goodsIds }.distinct().mapNotNull { state.goods[it] }
                    .associate { it.id to Shapes.goodsSummary(state, it) },
                "user_infos" to shown.map { (it as SocialState.UserShow).authorId }.distinct().mapNotNull { state.users[it] }
                    .associate { it.id to ZoneRoutes.basicUser(it) },
            )) { userShow(state, it) })
        })
        // Adds an article, post or user show the user opened to the history.
        table.post("/account/api/browse_log/add", signedIn { call, state, user ->
            val id = call.param("id")
            when {
                id.isNullOrBlank() -> Answers.invalidArgument("id is required")
                call.param("type") == "article" && id in state.news.articles ->
                    Answers.ok(null).also { state.news.browseLog.getOrPut(user.id) { LinkedHashMap() }.touch(id) }
                call.param("type") == "topic" && id in state.social.posts ->
                    Answers.ok(null).also { state.social.browseLog.getOrPut(user.id) { LinkedHashMap() }.touch(id) }
                call.param("type") == "user_show" && id in state.social.userShows ->
                    Answers.ok(null).also { state.userShowBrowseLog.getOrPut(user.id) { LinkedHashMap() }.touch(id) }
                call.param("type") in setOf("article", "topic", "user_show") -> Answers.error(Answers.NOT_FOUND, "$id does not exist")
                else -> Answers.invalidArgument("Unknown type ${call.param("type")}")
            }
        })
        // Deletes a post or user show from the history; articles are deleted as before.
        val deleteArticle = table.find("POST", "/account/api/browse_log/delete")!!.handler
        table.post("/account/api/browse_log/delete") { call, state ->
            val log = when (call.param("type")) {
                "topic" -> state.social.browseLog
                "user_show" -> state.userShowBrowseLog
                else -> return@post deleteArticle(call, state)
            }
            val user = state.userOfSession(call.sessionToken) ?: return@post Answers.loginRequired()
            val id = call.param("id")
            when {
                id.isNullOrBlank() -> Answers.invalidArgument("id is required")
                log[user.id]?.remove(id) == null -> Answers.error(Answers.NOT_FOUND, "$id is not in the history")
                else -> Answers.ok(null)
            }
        }
    }
}
