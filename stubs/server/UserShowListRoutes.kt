/*
 * Stand-in for the app's API server: the user-show lists (`/api/user_show/`: a game's shows,
 * narrowed to a publisher, a goods and a search text, newest first) and one show
 * (`/api/user_show/detail`), built from the user shows of the social state; each tells its viewer whether
 * the author is followed.
 */
package server

object UserShowListRoutes {

    fun installUserShowLists(table: RouteTable) {
        table.get("/api/user_show") { call, state ->
            val game = call.param("game") ?: return@get Answers.invalidArgument("game is required")
            val owner = call.param("user_id")
            val goodsIds = call.param("goods_id")?.split(',')?.filter { it.isNotBlank() }
            val search = call.param("search")?.trim()?.lowercase()
            val viewer = state.userOfSession(call.sessionToken)?.id
            val found = state.social.userShows.values.filter { show ->
                show.game == game && (owner == null || show.authorId == owner) &&
                    (goodsIds == null || show.goodsIds.any { it in goodsIds }) &&
                    (search.isNullOrEmpty() || show.description.lowercase().contains(search))
            }.sortedByDescending { it.publishedAt }
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 24)) { userShow(state, it, viewer) })
        }
        table.get("/api/user_show/detail") { call, state ->
            val show = state.social.userShows[call.param("id")]
            val viewer = state.userOfSession(call.sessionToken)?.id
            Answers.ok(linkedMapOf(
                "items" to listOfNotNull(show?.let { userShow(state, it, viewer) }),
                "goods_infos" to show?.goodsIds.orEmpty().mapNotNull { state.goods[it] }.associate { it.id to Shapes.goodsSummary(state, it) },
            ))
        }
    }

    /** `usershow/network/model/UserShowItem`, shown to everyone ("state" 1), with the likes, the viewer's bookmark and follow. */
    fun userShow(state: ServerState, show: SocialState.UserShow, viewer: String?): Map<String, Any?> {
        val appId = state.game(show.game)?.appId
        val author = state.users[show.authorId]
        return linkedMapOf(
            "id" to show.id,
            "appid" to appId,
            "game" to show.game,
            "description" to show.description,
            "goods_list" to show.goodsIds.mapNotNull { state.goods[it] }.map {
                linkedMapOf("goods_id" to it.id, "appid" to appId, "game" to it.game, "name" to it.name, "icon_url" to it.iconUrl)
            },
            "icon_url" to "https://static.example/user_show/${show.id}.png",
            "icon_width" to 400,
            "icon_height" to 300,
            "publish_time" to show.publishedAt,
            "state" to "1",
            "up" to (viewer in SocialActionRoutes.likers(state, SocialActionRoutes.USER_SHOW, show.id)),
            "ups_num" to SocialActionRoutes.likers(state, SocialActionRoutes.USER_SHOW, show.id).size,
            "bookmark" to SocialActionRoutes.bookmarked(state, viewer, SocialActionRoutes.USER_SHOW, show.id),
            // What the author may edit; sent to the author alone.
            "edit_info" to if (viewer == show.authorId) linkedMapOf("description" to show.description, "goods_ids" to show.goodsIds) else null,
            "replies" to state.social.comments.values.filter { it.targetType == "user_show" && it.targetId == show.id }.sumOf { 1L + it.replies.size },
            "user_id" to show.authorId,
            "has_followed" to FollowRoutes.followed(state, viewer, show.authorId),
            "user_info" to linkedMapOf("user" to (author?.let { Shapes.basicUser(state, it, viewer) } ?: linkedMapOf("user_id" to show.authorId, "nickname" to ""))),
        )
    }
}
