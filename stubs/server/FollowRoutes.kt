/*
 * Stand-in for the app's API server: following users (`/account/api/follow`) and unfollowing them
 * (`/account/api/follow/cancel`); posts and user shows tell their reader whether the author is followed.
 */
package server

import java.util.WeakHashMap

private val followStates = WeakHashMap<ServerState, LinkedHashMap<String, LinkedHashSet<String>>>()

/** The users each user follows (user id to the ids followed), kept beside this server's state. */
val ServerState.follows: LinkedHashMap<String, LinkedHashSet<String>>
    get() = synchronized(followStates) { followStates.getOrPut(this) { LinkedHashMap() } }

object FollowRoutes {

    /** Whether [viewer] follows [authorId]; null where there is nobody to follow (no viewer, or their own post). */
    fun followed(state: ServerState, viewer: String?, authorId: String): Boolean? =
        if (viewer == null || viewer == authorId) null else authorId in state.follows[viewer].orEmpty()

    fun installFollows(table: RouteTable) {
        table.post("/account/api/follow", signedIn { call, state, user ->
            val followee = call.param("followee_id")?.let { state.users[it] }
            when {
                followee == null -> Answers.error(Answers.NOT_FOUND, "No such user")
                followee.id == user.id -> Answers.invalidArgument("You cannot follow yourself")
                else -> {
                    state.follows.getOrPut(user.id) { LinkedHashSet() } += followee.id
                    Answers.ok(emptyMap<String, Any?>())
                }
            }
        })
        table.post("/account/api/follow/cancel", signedIn { call, state, user ->
            val followee = call.param("followee_id") ?: return@signedIn Answers.invalidArgument("followee_id is required")
            state.follows[user.id]?.remove(followee)
            Answers.ok(emptyMap<String, Any?>())
        })
    }
}
