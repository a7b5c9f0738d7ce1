/*
 * Stand-in for the app's API server: the discovery feed's articles and snippets (`/api/news/finder`,
 * searched by text), the articles a user bookmarked (`/account/api/bookmark/article/v2`) and the
 * articles a user read (`/account/api/browse_log/article`, `/account/api/browse_log/delete`).
 */
package server

import java.time.Instant
import java.time.ZoneOffset
import java.util.WeakHashMap

/** The news of one server: the articles, and per user the ones bookmarked and read. */
class NewsState {
    /** An article (`type` "article") or a flash snippet ("flash_news") of [game]. */
    class Article(
        val id: String,
        val game: String,
        val type: String,
        val title: String,
        val summary: String,
        val authorId: String,
        val createdAt: Long = ServerState.now(),
        val pictures: List<String> = emptyList(),
        val videos: List<Video> = emptyList(),
    )

    /** A video of a snippet: its file, cover, size in pixels and length in seconds. */
    class Video(val url: String, val coverUrl: String, val width: Int, val height: Int, val duration: Float)

    val articles = LinkedHashMap<String, Article>()

    /** The articles each user bookmarked: user id to article id to the time of the bookmark. */
    val bookmarks = LinkedHashMap<String, LinkedHashMap<String, Long>>()

    /** The articles each user read: user id to article id to the time last read. */
    val browseLog = LinkedHashMap<String, LinkedHashMap<String, Long>>()
}

private val newsStates = WeakHashMap<ServerState, NewsState>()

/** The news kept beside this server's state. */
val ServerState.news: NewsState
    get() = synchronized(newsStates) { newsStates.getOrPut(this) { NewsState() } }

/** Adds an article of [game] written by [author] to the server. */
fun ServerState.addArticle(title: String, summary: String = "", game: String = "csgo", author: ServerState.User = users.values.first(),
                           type: String = "article", createdAt: Long = ServerState.now(), pictures: List<String> = emptyList(),
                           videos: List<NewsState.Video> = emptyList()): NewsState.Article =
    NewsState.Article(newId("N"), game, type, title, summary, author.id, createdAt, pictures, videos).also { news.articles[it.id] = it }

object NewsRoutes {

    /**
     * `news/model/News` as the lists read it, with its likes; [readAt] is the time the user read it (history groups by its
     * date); whether [viewer] liked it is sent when a viewer is named.
     */
    fun news(state: ServerState, article: NewsState.Article, readAt: Long? = null, viewer: String? = null): Map<String, Any?> {
        val author = state.users[article.authorId]
        val likers = SocialActionRoutes.likers(state, "article", article.id)
        return linkedMapOf(
            "id" to article.id,
            "type" to article.type,
            "title" to article.title,
            "subtitle" to article.summary,
            "summary" to article.summary,
            "content" to article.summary,
            "author" to (author?.let { ZoneRoutes.basicUser(it) } ?: mapOf("user_id" to article.authorId)),
            "created_at" to article.createdAt,
            "layout" to "small_picture",
            "pictures" to article.pictures.map { mapOf("url" to it, "width" to 400, "height" to 300) },
            "videos" to article.videos.map { mapOf("url" to it.url, "cover_url" to it.coverUrl, "width" to it.width, "height" to it.height, "duration" to it.duration) },
            "date" to Instant.ofEpochSecond(readAt ?: article.createdAt).atOffset(ZoneOffset.UTC).toLocalDate().toString(),
            "ups_num" to likers.size,
            "liked" to viewer?.let { it in likers },
        )
    }

    private fun matches(article: NewsState.Article, search: String?): Boolean =
        search.isNullOrBlank() || article.title.contains(search.trim(), ignoreCase = true) || article.summary.contains(search.trim(), ignoreCase = true)

    /** The game a call names, by name or by Steam app id (some lists send the one, some the other). */
    private fun gameOf(call: Call, state: ServerState): String =
        call.param("game")?.let { game -> state.games.firstOrNull { it.appId == game }?.name ?: game } ?: "csgo"

    fun installNews(table: RouteTable) {
        // The feed of a game, newest first: articles as "article" rows, flash snippets as "snippet" rows.
        table.get("/api/news/finder") { call, state ->
            val game = gameOf(call, state)
            val search = call.param("search")
            val found = state.news.articles.values.filter { it.game == game && matches(it, search) }.sortedByDescending { it.createdAt }
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 20)) { article ->
                if (article.type == "article") mapOf("type" to "article", "article" to news(state, article))
                else mapOf("type" to "snippet", "snippet" to news(state, article))
            })
        }
        // The user's bookmarked articles of a game, last bookmarked first.
        table.get("/account/api/bookmark/article/v2", signedIn { call, state, user ->
            val game = gameOf(call, state)
            val search = call.param("search")
            val marked = state.news.bookmarks[user.id].orEmpty().entries.sortedByDescending { it.value }
                .mapNotNull { (id, at) -> state.news.articles[id]?.let { it to at } }
                .filter { (article, _) -> article.game == game && matches(article, search) }
            Answers.ok(Shapes.page(marked, call.intParam("page_num", 1), call.intParam("page_size", 20)) { (article, at) ->
                linkedMapOf("news" to news(state, article), "created_at" to at, "type" to "article", "target_id" to article.id)
            })
        })
        // The articles the user read in a game, last read first.
        table.get("/account/api/browse_log/article", signedIn { call, state, user ->
            val game = gameOf(call, state)
            val search = call.param("search")
            val read = state.news.browseLog[user.id].orEmpty().entries.sortedByDescending { it.value }
                .mapNotNull { (id, at) -> state.news.articles[id]?.let { it to at } }
                .filter { (article, _) -> article.game == game && matches(article, search) }
            Answers.ok(Shapes.page(read, call.intParam("page_num", 1), call.intParam("page_size", 20)) { (article, at) -> news(state, article, at) })
        })
        // Removes one item of the user's history.
        table.post("/account/api/browse_log/delete", signedIn { call, state, user ->
            val id = call.param("id")
            when {
                id.isNullOrBlank() -> Answers.invalidArgument("id is required")
                call.param("type") != "article" -> Answers.invalidArgument("Unknown type ${call.param("type")}")
                state.news.browseLog[user.id]?.remove(id) == null -> Answers.error(Answers.NOT_FOUND, "$id is not in the history")
                else -> Answers.ok(null)
            }
        })
    }
}
