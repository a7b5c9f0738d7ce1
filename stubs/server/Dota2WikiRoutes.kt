/*
 * Stand-in for the app's API server: the Dota 2 wiki's item search (`/api/dota2/wiki/search`),
 * over the server's Dota 2 goods whose names hold the search text, and the wiki's item page
 * (`/dota2/m/item`): the Dota 2 goods, one of them (`id`) or those named after a hero (`hero`);
 * the wiki's home (`/api/dota2/wiki`): the newest Dota 2 goods and the heroes that the goods' tags
 * name (`hero`), by their group (`hero_group`).
 */
package server

object Dota2WikiRoutes {

    fun installDota2Wiki(table: RouteTable) {
        table.get("/dota2/m/item") { call, state ->
            val id = call.param("id")
            val hero = call.param("hero")
            val items = state.goods.values.filter { goods ->
                goods.game == "dota2" && (id == null || goods.id == id) && (hero == null || goods.name.contains(hero, ignoreCase = true))
            }
            WebPages.page(hero ?: "Dota 2 wiki", items.joinToString("", "<ul>", "</ul>") {
                "<li><a href=\"?id=${it.id}\">${WebPages.escape(it.name)}</a> ${it.steamPrice}</li>"
            })
        }
        table.get("/api/dota2/wiki/search") { call, state ->
            val search = call.param("search")?.trim().orEmpty()
            val matches = state.goods.values.filter { it.game == "dota2" && it.name.contains(search, ignoreCase = true) }
            val pageNum = call.intParam("page_num", 1)
            val pageSize = call.intParam("page_size", 20).coerceAtLeast(1)
            val page = matches.drop((pageNum - 1) * pageSize).take(pageSize)
            Answers.ok(linkedMapOf(
                "items" to page.map(::wikiItem),
                "total_count" to matches.size,
                "page_num" to pageNum,
                "total_page" to (matches.size + pageSize - 1) / pageSize,
            ))
        }
        table.get("/api/dota2/wiki") { _, state ->
            val dota2 = state.goods.values.filter { it.game == "dota2" }
            val groups = dota2.filter { it.tags["hero"] != null }
                .groupBy({ it.tags["hero_group"] ?: "Heroes" }, { it.tags.getValue("hero") })
                .mapValues { (_, names) -> names.distinct().sorted().map { linkedMapOf("name" to it) } }
            Answers.ok(linkedMapOf("items" to dota2.reversed().take(20).map(::wikiItem), "heroes" to groups, "hero_groups" to groups))
        }
    }

    private fun wikiItem(goods: ServerState.Goods) = linkedMapOf("id" to goods.id, "app_id" to "570", "name" to goods.name,
        "icon_url" to goods.iconUrl, "steam_price" to goods.steamPrice, "primary_text" to goods.name, "secondary_text" to goods.steamPrice)
}
