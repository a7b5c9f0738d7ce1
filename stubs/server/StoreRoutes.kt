/*
 * Stand-in for the app's API server: a seller's store (`/api/market/user_store/{info,change}`):
 * open or closed, automatic closing and its time, the store's name.
 */
package server

import java.util.WeakHashMap

object StoreRoutes {

    /** A user's store. [state] is "0" when open, "1" when closed. */
    class Store(
        var state: String = "0",
        var autoOffline: Boolean = false,
        var hour: Int? = null,
        var minute: Int? = null,
        var timeZone: String? = null,
        var name: String? = null,
    )

    private val storesByState = WeakHashMap<ServerState, MutableMap<String, Store>>()

    /** The store of [userId] on [state]'s server (a new one is open, with no automatic closing). */
    fun store(state: ServerState, userId: String): Store =
        synchronized(storesByState) { storesByState.getOrPut(state) { LinkedHashMap() }.getOrPut(userId) { Store() } }

    private fun shape(user: ServerState.User, store: Store): Map<String, Any?> = linkedMapOf(
        "store_state" to store.state,
        "auto_offline" to store.autoOffline,
        "auto_offline_hour" to store.hour,
        "auto_offline_minute" to store.minute,
        "has_set_store_name" to (store.name != null),
        "seller_info" to mapOf("nickname" to (store.name ?: user.nickname)),
    )

    fun installStore(table: RouteTable) {
        table.get("/api/market/user_store/info") { call, state ->
            val user = state.users[call.param("user_id") ?: ""]
                ?: return@get Answers.invalidArgument("no such user")
            Answers.ok(shape(user, store(state, user.id)))
        }
        // The settings screen sends the whole state at once; the time goes only with automatic closing on.
        table.post("/api/market/user_store/change", signedIn { call, state, user ->
            val online = call.param("store_state")
            if (online != "0" && online != "1") {
                return@signedIn Answers.invalidArgument("store_state must be 0 or 1")
            }
            val autoOffline = call.param("auto_offline") == "true"
            val hour = call.param("auto_offline_hour")?.toDoubleOrNull()?.toInt()
            val minute = call.param("auto_offline_minute")?.toDoubleOrNull()?.toInt()
            if (autoOffline && (hour == null || hour !in 0..23 || minute == null || minute !in 0..59)) {
                return@signedIn Answers.invalidArgument("a closing time is needed, 00:00 to 23:59")
            }
            val store = store(state, user.id)
            store.state = online
            store.autoOffline = autoOffline
            store.hour = if (autoOffline) hour else null
            store.minute = if (autoOffline) minute else null
            store.timeZone = call.param("timezone")
            Answers.ok(shape(user, store))
        })
    }
}
