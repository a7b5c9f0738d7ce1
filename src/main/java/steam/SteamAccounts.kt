package steam

import app.market.steam.SteamAccountManager
import com.netease.buff.core.PersistentConfig

/**
 * The user's bound Steam accounts, looked up by Steam id.
 */
object SteamAccounts {

    /** A bound account and its trade url (null when unset or marked invalid). */
    data class Account(val steamId: String, val tradeUrl: String?)

    /** The bound account [steamId], or null when it is not bound. */
    fun find(steamId: String): Account? {
        val info = SteamAccountManager.getAccounts().find { it.steamId == steamId } ?: return null
        val tradeUrl = PersistentConfig.user?.tradeUrl.takeIf { info.tradeUrlState?.invalid != true }
        return Account(info.steamId, tradeUrl)
    }
}
