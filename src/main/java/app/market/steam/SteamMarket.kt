package app.market.steam

import app.userinfo.config.AccountConfigStore
import app.userinfo.config.UserInfoConfigStore
import app.userinfo.config.steamAccountDataConfig
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import retrieval.AutoRetrievalState
import kotlinx.coroutines.launch
import request.BoundSteamInfoRequest

/**
 * The Steam accounts bound to the logged-in user, as kept in
 * [UserInfoConfigStore.steamAccountDataConfig] and [SteamAccountStore].
 */
object SteamMarket {

    /** Forgets the stored accounts, e.g. when the current account changes. */
    fun reset() {
        SteamAccountStore.updateAccounts(emptyList())
        UserInfoConfigStore.steamAccountDataConfig.set(null)
    }

    /** Keeps [state] as the auto-retrieval state of the stored account [steamId]. */
    fun setAutoRetrievalState(context: Context, steamId: String, state: AutoRetrievalState) {
        SteamAccountStore.accounts.firstOrNull { it.steamId == steamId }?.let {
            SteamAccountStore.updateAccount(it.copy(autoRetrievalStateRaw = state))
        }
    }

    /** Fetches the current user's accounts again in [scope]; nothing to fetch while logged out. */
    fun refresh(scope: CoroutineScope) {
        if (AccountConfigStore.getCurrentSessionId() == null) {
            return
        }
        scope.launch {
            BoundSteamInfoRequest().execute()
        }
    }
}
