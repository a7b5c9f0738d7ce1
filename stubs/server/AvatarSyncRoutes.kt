/*
 * Stand-in for the app's API server: taking the user's avatar from their Steam profile
 * (`/account/api/sync_avatar`) and what that costs in reward points
 * (`/account/api/sync_avatar/points`). The first time is free, each later one costs
 * [AvatarSyncRoutes.SYNC_POINTS]; without a bound Steam profile that has an avatar, or without the
 * points, the user may not, and the cost answers -1.
 */
package server

import java.util.WeakHashMap

/** The Steam profiles' avatars (Steam id to picture URL), and the users who took theirs already. */
class SteamAvatars {
    val avatars = LinkedHashMap<String, String>()
    val synced = mutableSetOf<String>()
}

private val steamAvatarsOfState = WeakHashMap<ServerState, SteamAvatars>()

val ServerState.steamAvatars: SteamAvatars
    get() = synchronized(steamAvatarsOfState) { steamAvatarsOfState.getOrPut(this) { SteamAvatars() } }

object AvatarSyncRoutes {

    const val SYNC_POINTS = 50

    /** What taking the Steam avatar now costs [user]; -1 when they may not. */
    private fun cost(state: ServerState, user: ServerState.User): Int {
        if (user.steamId?.let { state.steamAvatars.avatars[it] } == null) return -1
        val cost = if (user.id in state.steamAvatars.synced) SYNC_POINTS else 0
        return if ((state.rewardPoints[user.id] ?: 0) < cost) -1 else cost
    }

    fun installAvatarSync(table: RouteTable) {
        table.get("/account/api/sync_avatar/points", signedIn { _, state, user ->
            Answers.ok(mapOf("points" to cost(state, user)))
        })
        // The app sends the cost it showed the user; a cost that changed meanwhile is refused.
        table.post("/account/api/sync_avatar", signedIn { call, state, user ->
            val cost = cost(state, user)
            when {
                cost < 0 -> Answers.invalidArgument("The avatar can't be taken from Steam now")
                call.param("points")?.toIntOrNull() != cost -> Answers.invalidArgument("Taking the avatar now costs $cost points")
                else -> {
                    state.rewardPoints[user.id] = (state.rewardPoints[user.id] ?: 0) - cost
                    state.steamAvatars.synced += user.id
                    user.avatar = state.steamAvatars.avatars[user.steamId]
                    Answers.ok(mapOf("avatar" to user.avatar))
                }
            }
        })
    }
}
