/*
 * Stand-in for the app's API server: the user meta, the signed-in user's switches and settings
 * (e.g. which games have the backpack), of the keys the app asks for.
 */
package server

object UserMetaRoutes {

    fun installUserMeta(table: RouteTable) {
        table.get("/account/api/user/meta", signedIn { call, state, user ->
            val keys = call.param("keys")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
            val meta = state.userMeta[user.id].orEmpty().filterKeys { keys == null || it in keys }
            Answers.ok(mapOf("user_meta" to meta))
        })
    }
}
