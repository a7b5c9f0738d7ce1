/*
 * Stand-in for the app's API server: the discovery tab's banners of a game (`/api/index/banner`),
 * its columns (`/api/news/topic`: the columns that hold articles of the game), its videos
 * (`/api/news/videos`: the video snippets of a game or of one author, newest first, searched by text)
 * and the plays of a snippet's video (`/api/news/video/play` counts one).
 */
package server

import java.util.WeakHashMap

/** The banners of one server, and the plays of each snippet's video. */
class DiscoveryState {
    /** A banner of [game]: its picture, title and the page (an Entry of [entryType] with [entryParam]) a tap opens. */
    class Banner(val game: String, val title: String, val image: String, val entryType: String, val entryParam: String = "")

    val banners = mutableListOf<Banner>()

    /** How often each snippet's video was played, by snippet id. */
    val videoPlays = LinkedHashMap<String, Int>()
}

private val discoveryStates = WeakHashMap<ServerState, DiscoveryState>()

/** The discovery tab's state kept beside this server's state. */
val ServerState.discovery: DiscoveryState
    get() = synchronized(discoveryStates) { discoveryStates.getOrPut(this) { DiscoveryState() } }

/** Adds a banner of [game] opening the page [entryType]. */
fun ServerState.addBanner(title: String, entryType: String = "discovery", game: String = "csgo", entryParam: String = ""): DiscoveryState.Banner =
    DiscoveryState.Banner(game, title, "/images/banner/${newId("B")}.png", entryType, entryParam).also { discovery.banners += it }

object DiscoveryRoutes {

    fun installDiscovery(table: RouteTable) {
        table.get("/api/index/banner") { call, state ->
            val game = call.param("game") ?: "csgo"
            Answers.ok(mapOf("items" to state.discovery.banners.filter { it.game == game }.map {
                linkedMapOf("image" to it.image, "title" to it.title, "entry" to mapOf("type" to it.entryType, "param" to it.entryParam, "title" to it.title))
            }))
        }
        table.get("/api/news/topic") { call, state ->
            val game = call.param("game") ?: "csgo"
            val columns = state.columns.columns.values.filter { column -> column.articleIds.any { state.news.articles[it]?.game == game } }
            Answers.ok(Shapes.page(columns, call.intParam("page_num", 1), call.intParam("page_size", 20)) {
                linkedMapOf("id" to it.id, "title" to it.title, "cover" to it.cover)
            })
        }
        table.post("/api/news/video/play") { call, state ->
            val id = call.json["id"]?.toString()
            when {
                id.isNullOrEmpty() -> Answers.invalidArgument("id is required")
                state.news.articles[id]?.videos.isNullOrEmpty() -> Answers.error(Answers.NOT_FOUND, "No video of $id")
                else -> {
                    state.discovery.videoPlays.merge(id, 1, Int::plus)
                    Answers.ok(null)
                }
            }
        }
        table.get("/api/news/videos") { call, state ->
            val game = call.param("game")
            val userId = call.param("user_id")
            val search = call.param("search")?.trim()
            val videos = state.news.articles.values.filter {
                it.videos.isNotEmpty() && (game == null || it.game == game) && (userId == null || it.authorId == userId) &&
                    (search.isNullOrEmpty() || it.title.contains(search, ignoreCase = true))
            }.sortedByDescending { it.createdAt }
            Answers.ok(Shapes.page(videos, call.intParam("page_num", 1), call.intParam("page_size", 20)) { NewsRoutes.news(state, it) })
        }
    }
}
