/*
 * Stand-in for the app's API server: the news columns, each a titled set of articles
 * (`/api/news/topic/v2/{id}`: a column with a page of its articles of one game, newest first).
 */
package server

import java.util.WeakHashMap

/** The columns of one server. */
class ColumnState {
    /** A column: its [title], [cover] and the ids of its articles. */
    class Column(val id: String, val title: String, val cover: String? = null, val articleIds: MutableList<String> = mutableListOf())

    val columns = LinkedHashMap<String, Column>()
}

private val columnStates = WeakHashMap<ServerState, ColumnState>()

/** The columns kept beside this server's state. */
val ServerState.columns: ColumnState
    get() = synchronized(columnStates) { columnStates.getOrPut(this) { ColumnState() } }

/** Adds a column holding [articles]. */
fun ServerState.addColumn(title: String, vararg articles: NewsState.Article): ColumnState.Column =
    ColumnState.Column(newId("COL"), title, "/images/column.png", articles.map { it.id }.toMutableList()).also { columns.columns[it.id] = it }

object ColumnRoutes {

    fun installColumns(table: RouteTable) {
        table.get("/api/news/topic/v2/{id}") { call, state ->
            val id = call.path.trimEnd('/').substringAfterLast('/')
            val column = state.columns.columns[id] ?: return@get Answers.error(Answers.NOT_FOUND, "No column $id")
            val game = call.param("game")
            val articles = column.articleIds.mapNotNull { state.news.articles[it] }
                .filter { game == null || it.game == game }.sortedByDescending { it.createdAt }
            Answers.ok(Shapes.page(articles, call.intParam("page_num", 1), call.intParam("page_size", 20),
                mapOf("topic" to linkedMapOf("id" to column.id, "title" to column.title, "cover" to column.cover))) {
                NewsRoutes.news(state, it)
            })
        }
    }
}
