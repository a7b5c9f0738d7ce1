package app.account

import android.content.Context
import app.market.steam.SteamAccountManager
import app.userinfo.config.AccountConfigStore
import com.netease.buff.account.model.AccountItem
import com.netease.buff.account.model.User
import com.netease.buff.market.search.model.SteamAccountInfo
import extensions.toLaunchable
import features.AppFeatureFlags

/**
 * The signed-in accounts as the screens use them: who is logged in, the accounts to switch to,
 * and keeping the current user up to date after the server changed it.
 */
object AccountManager {

    /** The accounts the user is logged in with; the first is the current one. */
    val accounts: List<AccountItem>
        get() = AccountConfigStore.getAccountListOrEmpty().filter { it.hidden != true }

    /** The current user's id; null while logged out. */
    val currentId: String?
        get() = AccountConfigStore.getCurrentUser()?.id

    fun isLoggedIn(): Boolean = AppFeatureFlags.isLoggedIn()

    /** Opens the login screen from [context]; [onCancel] runs when the user leaves it. */
    fun login(context: Context?, onCancel: () -> Unit) {
        val launchable = context?.toLaunchable() ?: return
        AppFeatureFlags.requestLogin(launchable, onCancel)
    }

    /** Replaces the current account's user with [user]; nothing happens while logged out. */
    @Synchronized
    fun updateUser(user: User) {
        val list = AccountConfigStore.getAccountListOrEmpty()
        val current = list.firstOrNull()?.takeIf { it.hidden != true } ?: return
        AccountConfigStore.setAccountList(listOf(current.copy(user = user)) + list.drop(1))
    }

    /** The current user's Steam accounts. */
    fun steamAccounts(): List<SteamAccountInfo> = SteamAccountManager.getAccounts()

    /** The Steam account in use. */
    fun currentSteamAccount(): SteamAccountInfo? = SteamAccountManager.currentAccount()
}

/** The same accounts, for the callers that name them so. */
typealias AccountStore = AccountManager
