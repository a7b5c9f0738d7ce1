package app.market.steam

import com.netease.buff.market.search.model.SteamAccountInfo

/**
 * The user's bound Steam accounts in memory, as the server last listed them.
 */
object SteamAccountStore {

    @Volatile
    var accounts: List<SteamAccountInfo> = emptyList()
        private set

    /** Replaces the whole list. */
    fun updateAccounts(accounts: List<SteamAccountInfo>) {
        this.accounts = accounts
    }

    /** Replaces the account with the same Steam id; an account not in the list is not added. */
    fun updateAccount(account: SteamAccountInfo) {
        accounts = accounts.map { if (it.steamId == account.steamId) account else it }
    }
}
