/*
 * Stand-in for the app's API server: the Steam friends of the user's bound Steam account
 * (`/account/api/steam_friend`), as Steam reports them, with whether the user invited each.
 */
package server

import java.util.WeakHashMap

/** A Steam account as Steam shows it; [friends] are Steam ids, [friendListPublic] its privacy setting. */
class SteamAccount(val steamId: String, val nickname: String, var online: Boolean = false, var friendListPublic: Boolean = true) {
    val friends = LinkedHashSet<String>()
}

/** The Steam side of this server: accounts by Steam id, and the friends each user invited. */
class SteamWorld {
    val accounts = LinkedHashMap<String, SteamAccount>()
    val invited = LinkedHashMap<String, MutableSet<String>>()

    /** Adds a Steam account; friendship goes both ways. */
    fun add(steamId: String, nickname: String, vararg friendsOf: String, online: Boolean = false): SteamAccount {
        val account = accounts.getOrPut(steamId) { SteamAccount(steamId, nickname, online) }
        friendsOf.forEach { other -> account.friends += other; accounts[other]?.friends?.add(steamId) }
        return account
    }
}

private val steamOfState = WeakHashMap<ServerState, SteamWorld>()

val ServerState.steam: SteamWorld
    get() = synchronized(steamOfState) { steamOfState.getOrPut(this) { SteamWorld() } }

fun installSteamFriends(table: RouteTable) {
    table.get("/account/api/steam_friend", signedIn { call, state, user ->
        val account = user.steamId?.let { state.steam.accounts[it] }
            ?: return@signedIn Answers.error("Steam Not Bound", "Bind a Steam account first")
        if (!account.friendListPublic) {
            return@signedIn Answers.error("Friend List Private", "Your Steam friend list is private")
        }
        val invited = state.steam.invited[user.id].orEmpty()
        val friends = account.friends.mapNotNull { state.steam.accounts[it] }.sortedWith(compareBy({ !it.online }, { it.nickname }))
        Answers.ok(Shapes.page(friends, call.intParam("page_num", 1), call.intParam("page_size", 20)) { friend ->
            linkedMapOf(
                "steamid" to friend.steamId,
                "nickname" to friend.nickname,
                "state" to if (friend.online) "Online" else "Offline",
                "state_color" to if (friend.online) "#57CBDE" else "#898989",
                "invited" to (friend.steamId in invited),
            )
        })
    })
}
