/*
 * Stand-in for the app's API server: searching goods by a picture. The users allowed to (the user
 * info's allow_image_search) get an upload token, upload the picture (/api/upload/image), then
 * search by its URL: the items whose catalogued pictures it is are recognised, and goods of the
 * same kind (the part of the name before " | ") look alike.
 */
package server

import java.net.URI
import java.security.MessageDigest
import java.util.WeakHashMap

object ImageSearchRoutes {

    /** A picture the server knows to show the asset [assetId] of goods [goodsId]. */
    class Picture(val goodsId: String, val assetId: String)

    /** What the stand-in keeps about picture search, per server state. */
    class Store {
        /** The users the server lets search by picture. */
        val allowedUsers = LinkedHashSet<String>()
        /** The catalogued pictures, by the SHA-256 of their bytes. */
        val pictures = LinkedHashMap<String, Picture>()
    }

    private val stores = WeakHashMap<ServerState, Store>()

    fun of(state: ServerState): Store = synchronized(stores) { stores.getOrPut(state) { Store() } }

    /** Whether [user] may search by picture. */
    fun allows(state: ServerState, user: ServerState.User): Boolean = user.id in of(state).allowedUsers

    /** Catalogues [bytes] as a picture of [goodsId] (its asset [assetId]). */
    fun addPicture(state: ServerState, bytes: ByteArray, goodsId: String, assetId: String = state.newId("A")) {
        of(state).pictures[digest(bytes)] = Picture(goodsId, assetId)
    }

    private fun digest(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun kind(goods: ServerState.Goods) = goods.name.substringBefore(" | ")

    fun installImageSearch(table: RouteTable) {
        table.get("/api/market/image_search/gen_token", signedIn { _, state, user ->
            if (!allows(state, user)) return@signedIn Answers.invalidArgument("Searching by picture is not available")
            val token = state.newId("T")
            state.uploadTokens += token
            Answers.ok(linkedMapOf("token" to token))
        })
        table.post("/api/market/image_search", signedIn { call, state, user ->
            if (!allows(state, user)) return@signedIn Answers.invalidArgument("Searching by picture is not available")
            val path = call.param("image_url")?.let { runCatching { URI(it).path }.getOrNull() }
                ?: return@signedIn Answers.invalidArgument("image_url is required")
            val bytes = state.images[path] ?: return@signedIn Answers.error(Answers.NOT_FOUND, "The picture was not uploaded")
            val picture = of(state).pictures[digest(bytes)]
            val goods = picture?.let { state.goods[it.goodsId] }
            val items = if (picture == null || goods == null) emptyList() else listOf(linkedMapOf(
                "goods_id" to goods.id,
                "asset_info" to linkedMapOf("appid" to state.game(goods.game)?.appId, "contextid" to "2",
                    "assetid" to picture.assetId, "classid" to goods.id, "instanceid" to "0", "goods_id" to goods.id),
                "price" to state.onSale(goods.id).minOfOrNull { it.price.toBigDecimal() }?.toPlainString(),
            ))
            val similar = if (goods == null) emptyList() else state.goods.values
                .filter { it.id != goods.id && it.game == goods.game && kind(it) == kind(goods) }
            Answers.ok(linkedMapOf(
                "items" to items,
                "goods_infos" to listOfNotNull(goods).associate { it.id to Shapes.marketGoods(state, it, user.id) },
                "similar_goods" to similar.map { Shapes.marketGoods(state, it, user.id) },
            ))
        })
    }
}
