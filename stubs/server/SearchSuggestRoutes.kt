/*
 * Stand-in for the app's API server: the search suggestions (`/api/market/search/suggest`), the
 * goods of a game whose names hold the typed text.
 */
package server

object SearchSuggestRoutes {

    const val MAX_SUGGESTIONS = 10

    fun installSearchSuggest(table: RouteTable) {
        table.get("/api/market/search/suggest") { call, state ->
            val game = call.param("game") ?: return@get Answers.invalidArgument("game is required")
            val words = (call.param("text") ?: "").lowercase().split(' ').filter { it.isNotBlank() }
            val found = if (words.isEmpty()) emptyList() else state.goods.values
                .filter { it.game == game && words.all { word -> it.name.lowercase().contains(word) } }
                .take(MAX_SUGGESTIONS)
            Answers.ok(mapOf("suggestions" to found.map { linkedMapOf("text" to it.name, "goods_id" to it.id) }))
        }
    }
}
