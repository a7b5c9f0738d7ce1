/*
 * Stand-in for the app's API server: the Steam settings of a signed-in user: the trade URL
 * (`/account/api/trade_url`) and whether the bound Steam account's inventory is public
 * (`/api/market/steam_inventory/public_state`).
 */
package server

import java.util.WeakHashMap

object SteamSettingsRoutes {

    private val publicInventories = WeakHashMap<ServerState, MutableSet<String>>()

    /** The Steam ids whose inventory is public on [state]'s server (others are private). */
    fun publicInventories(state: ServerState): MutableSet<String> =
        synchronized(publicInventories) { publicInventories.getOrPut(state) { mutableSetOf() } }

    private val tradeUrlPattern = Regex("^https://steamcommunity\\.com/tradeoffer/new/\\?partner=\\d+&token=[\\w-]+$")

    fun installSteamSettings(table: RouteTable) {
        table.post("/account/api/trade_url", signedIn { call, _, user ->
            val tradeUrl = call.param("trade_url")?.trim().orEmpty()
            when {
                user.steamId.isNullOrEmpty() -> Answers.error("Steam Not Bound", "Bind a Steam account first")
                !tradeUrl.matches(tradeUrlPattern) -> Answers.invalidArgument("The trade URL is not valid")
                else -> {
                    user.tradeUrl = tradeUrl
                    Answers.ok(linkedMapOf("trade_url" to tradeUrl))
                }
            }
        })
        table.get("/api/market/steam_inventory/public_state", signedIn { _, state, user ->
            val steamId = user.steamId ?: return@signedIn Answers.error("Steam Not Bound", "Bind a Steam account first")
            Answers.ok(linkedMapOf("is_public" to (steamId in publicInventories(state))))
        })
    }
}
