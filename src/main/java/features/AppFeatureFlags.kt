package features

import android.content.Context
import api.BaseResponse
import app.endpoints.BroadcastMessenger
import app.listing.router.LoginNavigator
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import app.userinfo.config.AccountConfigStore
import com.netease.buff.account.login.network.LogoutRequest
import com.netease.buff.entry.CacheResetAction
import coroutine.DispatcherHolder
import kotlinx.coroutines.launch
import push.PushManager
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

    /** Follows the profile of the current account; each callback runs on the caller's thread. */
    abstract class ProfileStateListener {
        /** The logged-in account's profile has been fetched. */
        open fun onProfileLoaded() {}

        /** The current account changed (a login or a switch). */
        open fun onProfileChanged() {}

        /** No account is current any more. */
        open fun onProfileCleared() {}

        /** The server answered that the request needs a login. */
        open fun onLoginRequired() {}
    }

    private val profileStateListeners = java.util.concurrent.CopyOnWriteArrayList<ProfileStateListener>()

    fun registerProfileStateListener(listener: ProfileStateListener) {
        profileStateListeners.addIfAbsent(listener)
    }

    fun unregisterProfileStateListener(listener: ProfileStateListener) {
        profileStateListeners.remove(listener)
    }

    /** Tells every profile listener that the server asked for a login. */
    fun notifyLoginRequired() {
        profileStateListeners.forEach { it.onLoginRequired() }
    }

    /** Opens the login screen; [onCancel] runs when the user leaves it without logging in. */
    fun requestLogin(launchable: ActivityLaunchable, onCancel: () -> Unit) {
        LoginNavigator.startLogin(launchable, onCanceled = onCancel)
    }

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
            profileStateListeners.forEach { it.onProfileChanged() }
        }

        /** The first login on this device has settled. */
        fun notifyFirstLogin() {
            eventFlow.tryEmit(AccountEvent.FIRST_LOGIN)
        }

        /** The logged-in account's data has been fetched. */
        fun notifyAccountSynced() {
            eventFlow.tryEmit(AccountEvent.ACCOUNT_SYNCED)
            profileStateListeners.forEach { it.onProfileLoaded() }
        }
    }

    /** The user ids of the accounts kept on the device, the current one first. */
    fun ids(): List<String> = AccountConfigStore.getAccountListOrEmpty().mapNotNull { it.user?.id }

    fun isLoggedIn(): Boolean = AccountConfigStore.getCurrentSessionId() != null

    /**
     * Whether the payment settings have anything to offer the signed-in user: the pay password or
     * the Alipay free pay entry.
     */
    val isPaySettingsSupported: Boolean
        get() = isLoggedIn() && (app.userinfo.config.UserInfoConfigStore.showPayPasswordEntry || app.userinfo.config.UserInfoConfigStore.allowAlipayFreePayEntry)

    /** Whether the user can sell (and so has a store): a signed-in user can. */
    fun isSellingEnabled(): Boolean = isLoggedIn()

    /** Features that need an account are enabled once someone is logged in. */
    fun isEnabled(): Boolean = isLoggedIn()

    /** Whether comments are shown and posted: no server switch turns them off, so always. */
    fun isCommentEnabled(): Boolean = true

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

    /**
     * Runs [block] when logged in; otherwise opens the login screen, and runs [block] after a
     * login or [onCanceled] when the user leaves it.
     */
    fun requireLogin(context: Context, block: () -> Unit, onCanceled: () -> Unit) {
        if (isLoggedIn()) {
            block()
        } else if (context is ActivityLaunchable) {
            LoginNavigator.startLogin(context, onCanceled = { onCanceled() }, onLogin = { block() })
        }
    }

    fun runWithLogin(context: Context, block: () -> Unit) = requireLogin(context, block)

    /** Runs [block] once the account features are available: same as [requireLogin]. */
    fun onFeatureProvided(context: Context, block: () -> Unit) = requireLogin(context, block)

    /** What a list asks for while nobody is logged in: the answer "Login Required". */
    fun <T : BaseResponse> disabledResult(): MessageResult<T> = MessageResult.BusinessError(
        ApiRequest.LOGIN_REQUIRED, BroadcastMessenger.getErrorMessage(ApiRequest.LOGIN_REQUIRED), false,
        BasicJsonResponse().apply { code = ApiRequest.LOGIN_REQUIRED }
    )

    /** The message shown where account features are unavailable because nobody is logged in. */
    fun profileUnavailableMessage(): String = BroadcastMessenger.getErrorMessage(ApiRequest.LOGIN_REQUIRED)

    /** Whether the user can be reached by phone (the account has a mobile number). */
    fun usePhoneContact(): Boolean = !AccountConfigStore.getCurrentUser()?.mobile.isNullOrBlank()

    /** Whether text search shows suggestions as the user types; the search page always does. */
    val textSearchSuggestEnabled: Boolean get() = true

    /** Whether topics, and so their search, are on in the launch config. */
    fun enableTopicSearch(): Boolean = PersistentConfig.appConfigOrDefault.appDataConfig.topicConfig.enabled

    /**
     * Logs [userId] out: its account leaves the list and the next kept account, if any, becomes
     * current. The device stops getting the account's pushes, the server ends its session, and
     * the caches are cleared.
     */
    fun logout(userId: String) {
        val sessionId = AccountConfigStore.getAccountListOrEmpty().firstOrNull { it.user?.id == userId }?.sessionId
        val remaining = AccountConfigStore.getAccountListOrEmpty().filter { it.user?.id != userId }
        AccountConfigStore.setAccountList(remaining)
        if (sessionId != null) {
            DispatcherHolder.launch {
                PushManager.unbind(userId, sessionId)
                LogoutRequest(sessionId).execute()
            }
        }
        CacheResetAction(AccountEvent.LOGOUT.ordinal).invoke()
        eventFlow.tryEmit(AccountEvent.LOGOUT)
        profileStateListeners.forEach { if (remaining.isEmpty()) it.onProfileCleared() else it.onProfileChanged() }
    }
}
