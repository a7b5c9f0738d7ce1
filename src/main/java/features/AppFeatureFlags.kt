package features

import android.content.Context
import app.listing.router.LoginNavigator
import app.userinfo.config.AccountConfigStore
import com.netease.buff.account.model.AccountItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * What the app lets the user do depending on the login state, and where logins and logouts are
 * recorded. The session lives in [AccountConfigStore]'s account list (current account first).
 */
object AppFeatureFlags {

    /** Account events, for screens that follow the login state. */
    enum class AccountEvent { LOGIN, FIRST_LOGIN, ACCOUNT_SYNCED, LOGOUT }

    private val eventFlow = MutableSharedFlow<AccountEvent>(extraBufferCapacity = 16)

    val events: SharedFlow<AccountEvent> = eventFlow

    /** Records logins. */
    object store {

        /**
         * The user [userId] logged in with [sessionToken]: it becomes the current account, in
         * front of the other accounts kept on the device.
         */
        fun notifyLogin(userId: String, sessionToken: String) {
            val accounts = AccountConfigStore.getAccountListOrEmpty()
            val known = accounts.firstOrNull { it.user?.id == userId }
            val others = accounts.filter { it.user?.id != userId && it.hidden != true }
            AccountConfigStore.setAccountList(listOf(AccountItem(sessionToken, known?.user)) + others)
            eventFlow.tryEmit(AccountEvent.LOGIN)
        }

        /** The first login on this device has settled. */
        fun notifyFirstLogin() {
            eventFlow.tryEmit(AccountEvent.FIRST_LOGIN)
        }

        /** The logged-in account's data has been fetched. */
        fun notifyAccountSynced() {
            eventFlow.tryEmit(AccountEvent.ACCOUNT_SYNCED)
        }
    }

    fun isLoggedIn(): Boolean = AccountConfigStore.getCurrentSessionId() != null

    /** Features that need an account are enabled once someone is logged in. */
    fun isEnabled(): Boolean = isLoggedIn()

    /**
     * Runs [block] when logged in; otherwise opens the login screen, and runs it after a login.
     */
    fun requireLogin(context: Context, block: () -> Unit) {
        if (isLoggedIn()) {
            block()
        } else if (context is ActivityLaunchable) {
            LoginNavigator.startLogin(context, onLogin = { block() })
        }
    }

    fun runWithLogin(context: Context, block: () -> Unit) = requireLogin(context, block)

    /**
     * Logs [userId] out: its account leaves the list and the next kept account, if any, becomes
     * current.
     */
    fun logout(userId: String) {
        val remaining = AccountConfigStore.getAccountListOrEmpty().filter { it.user?.id != userId }
        AccountConfigStore.setAccountList(remaining)
        eventFlow.tryEmit(AccountEvent.LOGOUT)
    }
}
