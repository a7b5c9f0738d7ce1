/*
 * Stand-in for the app's API server: the catalogue of CS item collections and containers
 * (`/api/market/csgo_container_list/v2`), by tab (`type`) and sub-tab (`type2`); the containers a
 * goods comes in (`/api/market/csgo_goods_containers`) and the goods of a container
 * (`/api/market/csgo_container`), with their prices from the orders on sale.
 */
package server

import java.math.BigDecimal
import java.util.WeakHashMap

object CollectionsRoutes {

    /** A collection or container of the catalogue; [value] is the key the market search filters by. */
    class Container(
        val value: String,
        val type: String,
        val subType: String?,
        val name: String,
        val description: String? = null,
        val isNew: Boolean = false,
        /** The names of the goods that come in it. */
        val goodsNames: List<String> = emptyList(),
    )

    private val catalogues = WeakHashMap<ServerState, MutableList<Container>>()

    /** The catalogue of [state]'s server, first filled with a few containers of each tab. */
    fun catalogue(state: ServerState): MutableList<Container> = synchronized(catalogues) {
        catalogues.getOrPut(state) {
            mutableListOf(
                Container("set_community_2", "weapon_cases", "weapon_case_collection", "Operation Phoenix Weapon Case", "The Phoenix Collection",
                    goodsNames = listOf("AK-47 | Redline (Field-Tested)", "AWP | Asiimov (Battle-Scarred)")),
                Container("set_community_32", "weapon_cases", "weapon_case_collection", "Revolution Case", "The Revolution Collection", isNew = true),
                Container("set_community_31", "weapon_cases", "weapon_case_collection", "Recoil Case", "The Recoil Collection"),
                Container("crate_sticker_pack_paris2023", "weapon_cases", "major_capsule", "Paris 2023 Legends Sticker Capsule"),
                Container("set_dust_2", "map_collections", null, "The Dust 2 Collection"),
                Container("agents_riptide", "other_containers", "agent", "Operation Riptide Agents"),
            )
        }
    }

    fun installCollections(table: RouteTable) {
        table.get("/api/market/csgo_container_list/v2") { call, state ->
            val type = call.param("type") ?: return@get Answers.invalidArgument("type is required")
            val subType = call.param("type2")
            val items = catalogue(state).filter { it.type == type && (subType == null || it.subType == subType) }
            Answers.ok(mapOf("items" to items.map { container ->
                linkedMapOf(
                    "container_type" to (container.subType ?: container.type),
                    "value" to container.value,
                    "name" to container.name,
                    "description" to container.description,
                    "icon_url" to "https://static.example/containers/${container.value}.png",
                    "new" to container.isNew,
                )
            }))
        }
    }

    private fun lowestPrice(state: ServerState, goodsId: String): String? =
        state.onSale(goodsId).minByOrNull { BigDecimal(it.price) }?.price

    /** A container as `ContainerGoods` (the goods standing for it, when the market has one). */
    private fun containerGoods(state: ServerState, container: Container): Map<String, Any?> {
        val goods = state.goods.values.firstOrNull { it.name == container.name }
        return linkedMapOf(
            "id" to container.value,
            "appid" to "730",
            "name" to container.name,
            "market_hash_name" to container.name,
            "icon_url" to "https://static.example/containers/${container.value}.png",
            "sell_min_price" to goods?.let { lowestPrice(state, it.id) },
        )
    }

    fun installRelated(table: RouteTable) {
        table.get("/api/market/csgo_goods_containers") { call, state ->
            val goods = state.goods[call.param("goods_id") ?: ""]
                ?: return@get Answers.invalidArgument("no such goods")
            val containers = catalogue(state).filter { goods.name in it.goodsNames }
            val itself = catalogue(state).firstOrNull { it.name == goods.name }
            Answers.ok(linkedMapOf(
                "containers" to containers.map { containerGoods(state, it) },
                "is_container" to (itself != null),
                "container_type" to (itself?.subType ?: itself?.type ?: ""),
            ))
        }
        // The goods of a container; for a goods (is_container=0), the goods that share a container with it.
        table.get("/api/market/csgo_container") { call, state ->
            val key = call.param("container") ?: return@get Answers.invalidArgument("container is required")
            val containers = if (call.param("is_container") == "1") {
                catalogue(state).filter { it.value == key }
            } else {
                val goods = state.goods[key] ?: return@get Answers.invalidArgument("no such goods")
                catalogue(state).filter { goods.name in it.goodsNames }
            }
            if (containers.isEmpty()) return@get Answers.invalidArgument("no such container")
            val names = containers.flatMap { it.goodsNames }.distinct()
            val goods = state.goods.values.filter { it.game == "csgo" && it.name in names }
            Answers.ok(linkedMapOf(
                "items" to goods.map { item ->
                    linkedMapOf(
                        "goods_id" to item.id,
                        "goods" to Shapes.goodsSummary(state, item),
                        "name" to item.name,
                        "sell_min_price" to (lowestPrice(state, item.id) ?: "0"),
                        "buy_max_price" to (state.buying(item.id).maxByOrNull { BigDecimal(it.price) }?.price ?: "0"),
                    )
                },
                "has_special_item" to false,
                "container_goods" to containers.singleOrNull()?.let { containerGoods(state, it) },
            ))
        }
    }
}
