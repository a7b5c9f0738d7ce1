package prefs

import app.settings.KeyJoiner
import preference.BooleanPreference
import preference.StringPreference

/**
 * What the Steam settings keep between visits about retrieving the user's Steam settings: a trade
 * URL whose retrieval waits for a Steam login, and whether retrieval offers to run by itself.
 */
object SteamRetrievePrefs : KeyJoiner() {

    internal var pendingTradeUrl by StringPreference("steam_retrieve.pending_trade_url")

    internal var autoRetrieveEnabled by BooleanPreference("steam_retrieve.auto_retrieve", true)
}

/** Whether a trade URL waits for its retrieval to go on. */
fun hasPendingTradeUrl(prefs: SteamRetrievePrefs): Boolean = !prefs.pendingTradeUrl.isNullOrBlank()

/** Whether retrieval of the Steam settings is offered on the settings page. */
fun isAutoRetrieveEnabled(prefs: SteamRetrievePrefs): Boolean = prefs.autoRetrieveEnabled

/** Keeps [tradeUrl] for the retrieval to go on after a Steam login. */
fun savePendingTradeUrl(prefs: SteamRetrievePrefs, tradeUrl: String) {
    prefs.pendingTradeUrl = tradeUrl
}
