/*
 * Stand-in for the app's API server: the Steam settings of a signed-in user: the trade URL
 * (`/account/api/trade_url`, typed or read from the Steam account), whether the bound Steam
 * account's inventory is public (`/api/market/steam_inventory/public_state`, made public by
 * `/account/api/publish_inventory`), the Steam API key (`/account/api/steam_api_key` read from the
 * account, `/account/api/api_key` typed), whether the account can trade
 * (`/account/api/steam/tradable_state`), the Steam login the app hands over
 * (`/api/market/manual_plus/buyer_send_offer` with `only_sync_cookie`), the binding page
 * (`/account/login/steam`), the Steam session authorization (its preview and page) and automatic
 * acceptance of offers (`/account/api/prefer/auto_accept_state`). The Steam side is this server's
 * own record of each Steam account: what the app's Steam login cookie proves is the session of
 * that account.
 */
package server

import java.util.Base64
import java.util.WeakHashMap

object SteamSettingsRoutes {

    /** A Steam account as Steam would answer about it: its trade token, API key and trade state. */
    class SteamAccount(val steamId: String, val tradeToken: String, val apiKey: String, var tradableState: String = "valid")

    private class SteamState {
        val publicInventories = mutableSetOf<String>()
        val accounts = LinkedHashMap<String, SteamAccount>()
        /** The Steam logins the app handed over: Steam id to its cookies. */
        val logins = LinkedHashMap<String, String>()
    }

    private val byState = WeakHashMap<ServerState, SteamState>()

    private fun of(state: ServerState): SteamState = synchronized(byState) { byState.getOrPut(state) { SteamState() } }

    /** The Steam ids whose inventory is public on [state]'s server (others are private). */
    fun publicInventories(state: ServerState): MutableSet<String> = of(state).publicInventories

    /** The Steam account [steamId] (made on first use, with its own trade token and API key). */
    fun account(state: ServerState, steamId: String): SteamAccount = of(state).accounts.getOrPut(steamId) {
        SteamAccount(steamId, state.newId("t").takeLast(8), java.util.UUID.nameUUIDFromBytes(steamId.toByteArray()).toString().replace("-", "").uppercase())
    }

    /** Whether the app handed over a Steam login of [steamId]. */
    fun hasLogin(state: ServerState, steamId: String): Boolean = steamId in of(state).logins

    private val tradeUrlPattern = Regex("^https://steamcommunity\\.com/tradeoffer/new/\\?partner=\\d+&token=[\\w-]+$")

    private val apiKeyPattern = Regex("^[0-9A-Fa-f]{32}$")

    /** The 64-bit Steam id less this, is the account number a trade URL names. */
    private const val STEAM_ID_BASE = 76561197960265728L

    private val tradableTexts = mapOf("valid" to "Can trade", "hold" to "Trades are held", "limited" to "Limited account",
        "invalid" to "Cannot trade", "unknown" to "Unknown")

    /**
     * The Steam id whose session the cookies in [encoded] (Base64 of the app's cookie dump) hold:
     * the one the `steamLoginSecure` cookie names, or null.
     */
    private fun sessionOf(encoded: String?): String? {
        val text = try {
            String(Base64.getDecoder().decode(encoded.orEmpty()), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val cookies = Json.readObject("{\"c\":${text.ifBlank { "[]" }}}")["c"] as? List<*> ?: return null
        val login = cookies.filterIsInstance<Map<*, *>>().firstOrNull { it["key"] == "steamLoginSecure" }?.get("value") as? String
        return login?.let { Regex("^(\\d+)(%7[Cc]%7[Cc]|\\|\\|)").find(it)?.groupValues?.get(1) }
    }

    /** Runs [action] on the user's Steam account when [config] holds that account's Steam session. */
    private fun withSteamSession(state: ServerState, user: ServerState.User, config: String?, action: (SteamAccount) -> Answer): Answer {
        val steamId = user.steamId ?: return Answers.error("Steam Not Bound", "Bind a Steam account first")
        if (sessionOf(config) != steamId) return Answers.error("Invalid Steam Cookie", "Log in to the Steam account $steamId again")
        of(state).logins[steamId] = config.orEmpty()
        return action(account(state, steamId))
    }

    private fun keepApiKey(state: ServerState, user: ServerState.User, apiKey: String) {
        state.userPreferences.getOrPut(user.id) { LinkedHashMap() }.putAll(mapOf("steam_api_key" to apiKey, "steam_api_key_state" to "2"))
    }

    private const val SESSION_STATE = "steam_session_authentication_state"
    private const val AUTHORIZED = "1"
    private const val SESSION_NOT_PASS = "Steam Session Authentication Not Pass"

    /**
     * The Steam session authorization: the preview passes once the app handed over a Steam login
     * of the bound account; the page shows the user meta's state and changes it.
     */
    private fun installSteamSession(table: RouteTable) {
        table.get("/api/market/steam_session/authentication/preview", signedIn { _, state, user ->
            val steamId = user.steamId ?: return@signedIn Answers.error("Steam Not Bound", "Bind a Steam account first")
            if (!hasLogin(state, steamId)) Answers.error(SESSION_NOT_PASS, SESSION_NOT_PASS)
            else Answers.ok(linkedMapOf("steamid" to steamId, "state" to (state.userMeta[user.id]?.get(SESSION_STATE) ?: "2")))
        })
        val page = "/market/m/steam_session/authentication"
        val show: (ServerState, ServerState.User) -> Answer = { state, user ->
            val authorized = state.userMeta[user.id]?.get(SESSION_STATE) == AUTHORIZED
            WebPages.page("Steam session",
                "<p>The market ${if (authorized) "may" else "may not"} use the Steam session of ${WebPages.escape(user.steamId.orEmpty())}.</p>" +
                    "<form method=\"post\"><input type=\"hidden\" name=\"authorize\" value=\"${!authorized}\">" +
                    "<button type=\"submit\">${if (authorized) "Withdraw the authorization" else "Authorize"}</button></form>")
        }
        table.get(page, signedIn { _, state, user -> show(state, user) })
        table.post(page, signedIn { call, state, user ->
            val steamId = user.steamId ?: return@signedIn WebPages.page("Steam session", "<p>Bind a Steam account first.</p>")
            val authorize = call.param("authorize") == "true"
            if (authorize && !hasLogin(state, steamId)) return@signedIn WebPages.page("Steam session", "<p>Log in to Steam in the app first.</p>")
            state.userMeta.getOrPut(user.id) { LinkedHashMap() }[SESSION_STATE] = if (authorize) AUTHORIZED else "2"
            show(state, user)
        })
    }

    fun installSteamSettings(table: RouteTable) {
        table.post("/account/api/trade_url", signedIn { call, state, user ->
            if (call.param("auto") == "true") {
                return@signedIn withSteamSession(state, user, call.param("config")) { account ->
                    user.tradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=${account.steamId.toLong() - STEAM_ID_BASE}&token=${account.tradeToken}"
                    Answers.ok(linkedMapOf("trade_url" to user.tradeUrl))
                }
            }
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
        table.post("/account/api/publish_inventory", signedIn { call, state, user ->
            withSteamSession(state, user, call.param("config")) { account ->
                publicInventories(state) += account.steamId
                Answers.ok(linkedMapOf("is_public" to true))
            }
        })
        table.post("/account/api/steam_api_key", signedIn { call, state, user ->
            withSteamSession(state, user, call.param("config")) { account ->
                keepApiKey(state, user, account.apiKey)
                Answers.ok(linkedMapOf("api_key" to account.apiKey))
            }
        })
        table.post("/account/api/api_key", signedIn { call, state, user ->
            val apiKey = call.param("api_key")?.trim().orEmpty()
            when {
                user.steamId.isNullOrEmpty() -> Answers.error("Steam Not Bound", "Bind a Steam account first")
                !apiKey.matches(apiKeyPattern) -> Answers.invalidArgument("The API key is not valid")
                else -> {
                    keepApiKey(state, user, apiKey)
                    Answers.ok(linkedMapOf("api_key" to apiKey))
                }
            }
        })
        table.get("/account/api/steam/tradable_state", signedIn { _, state, user ->
            val steamId = user.steamId ?: return@signedIn Answers.error("Steam Not Bound", "Bind a Steam account first")
            val tradable = account(state, steamId).tradableState
            Answers.ok(linkedMapOf("state" to tradable, "text" to tradableTexts[tradable],
                "url" to if (tradable == "valid") null else "/m/help#N_settings_check_failed"))
        })
        table.post("/api/market/manual_plus/buyer_send_offer", signedIn { call, state, user ->
            if (call.param("only_sync_cookie") != "1") return@signedIn Answers.invalidArgument("Only the Steam login is taken here")
            if (call.param("steamid") != user.steamId) return@signedIn Answers.error("Steam Not Bound", "This Steam account is not bound")
            withSteamSession(state, user, call.param("buyer_info")) { Answers.ok(null) }
        })
        table.get("/account/login/steam", signedIn { call, _, user ->
            WebPages.page("Bind a Steam account",
                "<p>Signed in as ${WebPages.escape(user.nickname)}. Sign in to Steam to bind your account.</p>" +
                    "<form method=\"post\"><input name=\"steamid\" placeholder=\"Steam ID\">" +
                    "<input type=\"hidden\" name=\"back_url\" value=\"${WebPages.escape(call.param("back_url").orEmpty())}\">" +
                    "<button type=\"submit\">Sign in through Steam</button></form>")
        })
        table.post("/account/login/steam", signedIn { call, state, user ->
            val steamId = call.param("steamid")?.trim().orEmpty()
            when {
                !steamId.matches(Regex("^7656\\d{13}$")) -> WebPages.page("Bind a Steam account", "<p>That is not a Steam ID.</p>")
                state.users.values.any { it !== user && it.steamId == steamId } ->
                    WebPages.page("Bind a Steam account", "<p>This Steam account is bound to another user.</p>")
                else -> {
                    user.steamId = steamId
                    WebPages.redirect(call.param("back_url")?.takeIf { it.startsWith("/") } ?: "/account/steam_bind/finish")
                }
            }
        })
        installSteamSession(table)
        table.post("/account/api/prefer/auto_accept_state", signedIn { call, state, user ->
            val allow = call.param("allow_auto_accept")?.toBooleanStrictOrNull() ?: return@signedIn Answers.invalidArgument("allow_auto_accept is required")
            val steamId = call.param("steamid")
            when {
                steamId.isNullOrEmpty() || steamId != user.steamId -> Answers.error("Steam Not Bound", "This Steam account is not bound")
                allow && !hasLogin(state, steamId) -> Answers.error("Invalid Steam Cookie", "Log in to the Steam account $steamId first")
                allow && state.userMeta[user.id]?.get(SESSION_STATE) != AUTHORIZED -> Answers.error(SESSION_NOT_PASS, SESSION_NOT_PASS)
                else -> {
                    state.userMeta.getOrPut(user.id) { LinkedHashMap() }["auto_accept_state"] = allow
                    Answers.ok(null)
                }
            }
        })
        table.get("/account/steam_bind/finish", signedIn { _, _, user ->
            WebPages.page("Steam account bound", "<p>Steam account ${WebPages.escape(user.steamId.orEmpty())} is bound.</p>")
        })
    }
}
