/*
 * Stand-in for the app's API server: the tagged items that the filter pickers choose from
 * (`/api/market/order_tags`: stickers by capsule), searched by the picker's tab, text and ids, and the
 * patches that the goods' patch filter lists.
 */
package server

object TagRoutes {

    /** A sticker as the app's `TaggedItem` reads it, and the capsule it is filed under. */
    data class Tag(val id: String, val game: String, val type: String, val name: String, val capsule: String, val price: String)

    /** The attribute of the stickers group: the picker's tabs filter the items by capsule. */
    const val CAPSULE_KEY = "capsule"

    /** The capsules (value to title) that the stickers group lists as picker tabs. */
    val CAPSULES = linkedMapOf("community" to "Community", "tournament" to "Tournament")

    val TAGS: List<Tag> = CAPSULES.keys.flatMapIndexed { c, capsule ->
        (1..6).map { n -> Tag("${c + 1}0$n", "csgo", "sticker", "${CAPSULES[capsule]} Sticker $n", capsule, "${n}.00") }
    }

    /** The patches (of CS agents) that items carry and the goods' patch filter offers. */
    val PATCHES: List<Tag> = (1..3).map { n -> Tag("30$n", "csgo", "patch", "Patch $n", "patch", "${n}.00") }

    /** `FilterGroup` of the stickers (GameFilters.stickers): one choice a capsule. */
    fun stickersGroup(): Map<String, Any?> = linkedMapOf(
        "title" to "Stickers",
        "attribute" to CAPSULE_KEY,
        "list" to CAPSULES.map { (value, title) -> linkedMapOf("title" to title, "value" to value) },
    )

    fun installTags(table: RouteTable) {
        table.get("/api/market/order_tags") { call, _ ->
            val game = call.param("game") ?: "csgo"
            val capsule = call.param(CAPSULE_KEY)?.takeIf { it.isNotEmpty() }
            val search = call.param("search")?.lowercase()?.takeIf { it.isNotBlank() }
            val ids = call.param("tag_ids")?.split(',')?.toSet()
            val found = TAGS.filter { it.game == game }
                .filter { capsule == null || it.capsule == capsule }
                .filter { search == null || it.name.lowercase().contains(search) }
                .filter { ids == null || it.id in ids }
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 60)) {
                linkedMapOf("id" to it.id, "type" to it.type, "name" to it.name, "img_url" to "https://cdn.example/tags/${it.id}.png", "price" to it.price)
            })
        }
    }
}
