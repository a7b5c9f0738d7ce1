package app.market.steam

import android.os.Handler
import android.os.Looper
import com.netease.buff.market.search.model.SteamAccountInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user's bound Steam accounts in memory, as the server last listed them.
 */
object SteamAccountStore {

    @Volatile
    var accounts: List<SteamAccountInfo> = emptyList()
        private set

    /**
     * Told on the main thread once the list has changed (posted, so after the caller has also stored the bind
     * counts): the search bars built before the accounts arrived offer their choice then.
     */
    val listeners = CopyOnWriteArrayList<() -> Unit>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Replaces the whole list. */
    fun updateAccounts(accounts: List<SteamAccountInfo>) {
        this.accounts = accounts
        notifyListeners()
    }

    /** Replaces the account with the same Steam id; an account not in the list is not added. */
    fun updateAccount(account: SteamAccountInfo) {
        accounts = accounts.map { if (it.steamId == account.steamId) account else it }
        notifyListeners()
    }

    private fun notifyListeners() {
        mainHandler.post { listeners.forEach { it() } }
    }
}
