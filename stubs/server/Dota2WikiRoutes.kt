/*
 * Stand-in for the app's API server: the Dota 2 wiki's item search (`/api/dota2/wiki/search`),
 * over the server's Dota 2 goods whose names hold the search text.
 */
package server

object Dota2WikiRoutes {

    fun installDota2Wiki(table: RouteTable) {
        table.get("/api/dota2/wiki/search") { call, state ->
            val search = call.param("search")?.trim().orEmpty()
            val matches = state.goods.values.filter { it.game == "dota2" && it.name.contains(search, ignoreCase = true) }
            val pageNum = call.intParam("page_num", 1)
            val pageSize = call.intParam("page_size", 20).coerceAtLeast(1)
            val page = matches.drop((pageNum - 1) * pageSize).take(pageSize)
            Answers.ok(linkedMapOf(
                "items" to page.map {
                    linkedMapOf("id" to it.id, "app_id" to "570", "name" to it.name, "icon_url" to it.iconUrl,
                        "steam_price" to it.steamPrice, "primary_text" to it.name, "secondary_text" to it.steamPrice)
                },
                "total_count" to matches.size,
                "page_num" to pageNum,
                "total_page" to (matches.size + pageSize - 1) / pageSize,
            ))
        }
    }
}
