/*
 * Stand-in for the app's API server: the user meta, the signed-in user's switches and settings
 * (e.g. which games have the backpack; whether the user may play the lottery), of the keys the app asks for; a guest's
 * are empty.
 */
package server

object UserMetaRoutes {

    fun installUserMeta(table: RouteTable) {
        // A guest (the main screen asks at its start) gets no switches: the app keeps its defaults.
        table.get("/account/api/user/meta") { call, state ->
            val keys = call.param("keys")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
            val user = state.userOfSession(call.sessionToken)
            val meta = user?.let { state.userMeta[it.id].orEmpty() + ("allow_reward_point_lottery" to it.allowLottery) }.orEmpty()
                .filterKeys { keys == null || it in keys }
            Answers.ok(mapOf("user_meta" to meta))
        }
    }
}
