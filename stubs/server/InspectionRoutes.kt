/*
 * Stand-in for the app's API server: the user's CS2 inspections (`/api/market/cs2_inspect`), a
 * picture of each inspected asset made on the server. An inspection is "inspecting" until its
 * picture is made ("inspected", with the picture's URL) or it failed ("inspect_fail", maybe with
 * a picture).
 */
package server

import java.util.WeakHashMap

/** An inspection of [ownerId]'s asset [assetId] of [goodsId]: its [state] and the picture at [imageUrl]. */
class Cs2Inspection(val id: String, val ownerId: String, val assetId: String, val goodsId: String,
                    var state: String = Cs2Inspection.INSPECTING, var imageUrl: String? = null) {
    companion object {
        const val INSPECTING = "inspecting"
        const val INSPECTED = "inspected"
        const val FAILED = "inspect_fail"
    }
}

private val inspections = WeakHashMap<ServerState, MutableMap<String, Cs2Inspection>>()

/** The CS2 inspections of this server, by id. */
val ServerState.cs2Inspections: MutableMap<String, Cs2Inspection>
    get() = synchronized(inspections) { inspections.getOrPut(this) { LinkedHashMap() } }

object InspectionRoutes {

    fun installInspections(table: RouteTable) {
        // The user's inspections, the latest first, with the goods they are.
        table.get("/api/market/cs2_inspect", signedIn { call, state, user ->
            val mine = state.cs2Inspections.values.filter { it.ownerId == user.id }.reversed()
            val goods = mine.map { it.goodsId }.distinct().map { state.goods.getValue(it) }
            Answers.ok(Shapes.page(mine, call.intParam("page_num", 1), call.intParam("page_size", 30), mapOf(
                "goods_infos" to goods.associate { it.id to Shapes.goodsSummary(state, it) },
            )) { inspection ->
                val goodsItem = state.goods.getValue(inspection.goodsId)
                linkedMapOf(
                    "id" to inspection.id,
                    "goods_id" to inspection.goodsId,
                    "asset_info" to linkedMapOf(
                        "assetid" to inspection.assetId,
                        "appid" to state.game(goodsItem.game)?.appId,
                        "contextid" to "2",
                        "goods_id" to goodsItem.id,
                        "classid" to goodsItem.id,
                        "instanceid" to "0",
                        "info" to linkedMapOf(
                            "inspect_state" to inspection.state,
                            "inspect_mobile_url" to inspection.imageUrl,
                        ),
                    ),
                )
            })
        })
    }
}
