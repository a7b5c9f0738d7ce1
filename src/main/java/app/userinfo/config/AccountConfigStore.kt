/*
 * Keeps the saved account list, whose first entry is the current account unless it is hidden, and
 * moves the old single-session keys into that list the first time it is read. setAccountList saves
 * a new list. When the current user id changes, it also moves Steam cookies between the saved
 * Steam config and the account items. onAccountListChanged then passes session and user changes on
 * to caches, trackers, the user scope and notification state. onSessionUpdate clears per-session
 * caches and calls resetUserState whenever a previous session existed and the session id changed.
 */
package app.userinfo.config

import account.UserSwitchHandler
import app.like.CurrencyFormatter
import app.like.QiYuUtils
import app.settings.KeyJoiner
import com.netease.buff.account.model.AccountItem
import com.netease.buff.account.model.User
import com.netease.buff.account.model.UserMetaListResponse
import com.netease.buff.core.ClientIdentity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.SteamConfig
import com.netease.buff.core.model.config.getCookiesForAccount
import com.netease.buff.core.model.config.setCookiesForAccount
import com.netease.buff.market.search.filter.FilterManager
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.buff.userCenter.network.response.BankCardsResponse
import com.netease.buff.userCenter.network.response.PointsResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.buff.userCenter.network.response.WalletSummaryV2Response
import com.netease.buff.widget.view.SessionViewRefresher
import com.squareup.moshi.Types
import coroutine.DispatcherHolder
import extensions.launchTask
import notification.NotificationCenter
import payment.PaymentHandlerManager
import preference.BooleanPreference
import preference.IntPreference
import preference.LongPreference
import preference.StringConfigItem
import preference.json
import app.analytics.UserIdTracker
import scope.UserScope
import app.market.steam.SteamMarket
import storage.UserFileStore
import trades.TradesManager

/**
 * 账号、用户、登录态相关配置与持久化键归属。
 */
object AccountConfigStore : KeyJoiner() {
    private val lastAccountKeepAliveTimeMillisDelegate = LongPreference("user_info___last_account_keep_alive_time_millis")
    var lastAccountKeepAliveTimeMillis by lastAccountKeepAliveTimeMillisDelegate

    /**
     * Defaults to false, and resetUserState sets it back to false.
     */
    private val allowMultiAccountDelegate = BooleanPreference("user_info___allow_multi_account", false)
    var allowMultiAccount by allowMultiAccountDelegate

    /**
     * resetUserState sets this back to 1.
     */
    private val allowMultiAccountBindCountDelegate = IntPreference("user_info___allow_multi_account_bind_count")
    var allowMultiAccountBindCount by allowMultiAccountBindCountDelegate

    /**
     * 旧版本遗留的登录态键，读取当前账号时会迁移到账号列表中。
     */
    private val sessionIdBefore1050Delegate = StringConfigItem("session_id", false, true, true)
    /**
     * getCurrentAccountItem sets this to null once it has moved it into the account list.
     */
    var sessionIdBefore1050 by sessionIdBefore1050Delegate

    /**
     * Paired with sessionIdBefore1050, and both are moved into a single AccountItem.
     */
    private val userBefore1050Delegate = json<User>(User::class.java, { "user" }, true, false, null, null, null)
    var userBefore1050 by userBefore1050Delegate

    /**
     * Saved as a JSON array under "account_list", and index 0 is the current account unless it is
     * hidden.
     */
    private val accountListInternalDelegate = json<List<AccountItem>>(
        Types.newParameterizedType(List::class.java, AccountItem::class.java),
        { "account_list" },
        true,
        true,
        null,
        null,
        null
    )
    private var accountListInternal by accountListInternalDelegate

    /**
     * Guards the legacy-key move in getCurrentAccountItem.
     */
    val accountListLock = Any()

    /**
     * Sets flags to false, cached values to null and multi-account to one allowed binding;
     * onSessionUpdate calls it whenever a previous session is left.
     */
    fun resetUserState() {
        UserInfoConfigStore.isTopicAdmin = false
        UserInfoConfigStore.showPayPasswordEntry = false
        UserInfoConfigStore.allowAlipayFreePayEntry = false
        UserInfoConfigStore.allowAcceptOfferByServer = false
        UserInfoConfigStore.buyOrderState = null
        UserInfoConfigStore.offlineBuyOrdersOnceSupplied = false
        UserInfoConfigStore.ejzbAuthInfo = null
        UserInfoConfigStore.isEjzbEnabled = false
        UserInfoConfigStore.allowInspectCs2 = false
        UserInfoConfigStore.hasLanguagePickerPermissionForLocaleManager = false
        UserInfoConfigStore.allowSocialFollowUser = false
        UserInfoConfigStore.allowOpenAlipayZft = false
        UserMetaListResponse.UserMetaEditor.steamAvatarId = null
        UserMetaListResponse.UserMetaEditor.displayName = null
        UserMetaListResponse.UserMetaEditor.cachedMetaList = null

        allowMultiAccount = false
        allowMultiAccountBindCount = 1
    }

    /**
     * A null saved list reads as empty, and hidden items are kept.
     */
    fun getAccountListOrEmpty(): List<AccountItem> {
        return accountListInternal ?: emptyList()
    }

    /**
     * If the list is non-empty, index 0 decides the result, and a hidden first item gives null
     * without checking later items; legacy keys are read only when the list is null or empty.
     */
    fun getCurrentAccountItem(): AccountItem? {
        accountListInternal?.let {
            if (it.isNotEmpty()) {
                return it[0].takeIf { it.hidden != true }
            }
        }
        if (sessionIdBefore1050 == null) {
            return null
        } else {
            synchronized(accountListLock) {
                // Values are read again inside the lock because another thread may have done the
                // move between the null check and the lock.
                val preSessionId = sessionIdBefore1050
                val preUser = userBefore1050
                val accountList = accountListInternal
                // For example, legacy session "abc" with user U becomes [AccountItem("abc", U)]
                // and both legacy keys are cleared, so the move runs once; it writes the field
                // directly, so onAccountListChanged is not called.
                if (accountList.isNullOrEmpty()) {
                    if (preSessionId != null) {
                        accountListInternal = listOf(AccountItem(preSessionId, preUser))
                    }
                    sessionIdBefore1050 = null
                    userBefore1050 = null
                    return accountListInternal?.toList()?.firstOrNull()?.takeIf { it.hidden != true }
                }
                // Another thread already filled the list, so the legacy keys are left untouched
                // here.
                return accountList[0].takeIf { it.hidden != true }
            }
        }
    }

    fun getCurrentSessionId(): String? {
        return getCurrentAccountItem()?.sessionId
    }

    fun getCurrentUser(): User? {
        // CurrencyFormatter is told of the user on every call, even when it is null.
        return getCurrentAccountItem()?.user.apply {
            CurrencyFormatter.onUserChanged(this)
        }
    }

    /**
     * Compares the first visible entry of each list; session handling always runs, but user-scoped
     * services are switched only when the user id differs, and a null new id gives UserScope the
     * client fallback id.
     */
    private fun onAccountListChanged(oldList: List<AccountItem>, newList: List<AccountItem>) {
        val oldItem = oldList.firstOrNull()?.takeIf { it.hidden != true }
        val newItem = newList.firstOrNull()?.takeIf { it.hidden != true }
        onSessionUpdate(oldItem?.sessionId, newItem?.sessionId)
        CurrencyFormatter.updateFromUser(newItem?.user)
        val newUserId = newItem?.user?.id
        val oldUserId = oldItem?.user?.id
        if (oldUserId != newUserId) {
            UserIdTracker.setUserId(newUserId)
            UserFileStore.switchUser(newUserId)
            UserScope.switchTo(newUserId ?: ClientIdentity.getFallbackId())
            QiYuUtils.updateUser(newItem?.user, newItem?.sessionId)
            UserSwitchHandler.onUserSwitched(oldUserId, newUserId)
        }
        // Notification state is set to null for every tracked user id that is not a visible item
        // in the new list.
        val newUserIds = newList.filter { it.hidden != true }.map { it.user?.id }
        NotificationCenter.stateByUser().keys.toList().forEach { userId ->
            if (!newUserIds.contains(userId)) {
                NotificationCenter.updateUserState(userId, null)
            }
        }
    }

    /**
     * Example: null to "s1" only refreshes views; "s1" to "s2" clears caches and refreshes; "s1"
     * to null clears caches and launches a task; an unchanged id does nothing.
     */
    private fun onSessionUpdate(oldSessionId: String?, newSessionId: String?) {
        // 切换账号
        if (oldSessionId != newSessionId) {
            if (oldSessionId != null) {
                CertTypeConfig.clear()
                WalletSummaryV2Response.updateCache(null)
                WalletSummaryResponse.cachedData = null
                PointsResponse.updateCache(null)
                BankCardsResponse.updateCache(null)
                TradesManager.clearAll()
                FilterManager.reset()
                resetUserState()
                PaymentHandlerManager.clear()
                UserInfoConfigStore.clearSessionData()
                if (newSessionId != null) {
                    SessionViewRefresher.refresh()
                } else {
                    DispatcherHolder.launchTask {
                    }
                }
            } else {
                SessionViewRefresher.refresh()
            }
        }
    }

    @Synchronized
    fun setAccountList(list: List<AccountItem>) {
        val oldList = getAccountListOrEmpty()
        var mutableList = list.toMutableList()
        val oldCurrent = oldList.firstOrNull()?.takeIf { it.hidden != true }
        val newCurrent = mutableList.firstOrNull()?.takeIf { it.hidden != true }
        // Two null ids are equal, so cookies are not moved when neither list has a visible current
        // account.
        val shouldUpdateCookies = oldCurrent?.user?.id != newCurrent?.user?.id
        if (shouldUpdateCookies) {
            val steamConfig = PersistentConfig.appConfigOrDefault.appDataConfig.steamConfig
            // 保存此次切换前的 cookies
            val oldCookies: Map<String, Map<String, String>>? = steamConfig.getCookiesForAccount(oldCurrent)
            // 清除当前的 steamConfig
            SteamConfig.clearCurrent()
            // 将最新的 cookies 保存到 steamConfig
            steamConfig.setCookiesForAccount(newCurrent)
            // 更新当前账号的 cookies 至 AccountItem model
            if (oldCurrent != null) {
                // Matched by user id rather than by position; a missing id gives -1, which fails
                // the indices check, so nothing is written.
                val index = mutableList.indexOfFirst { it.user?.id == oldCurrent.user?.id }
                if (index in mutableList.indices) {
                    mutableList[index] = mutableList[index].copy(cookies = oldCookies)
                }
            }
            // 清除新账号的 cookies 在 AccountItem model 中的留存
            if (newCurrent != null) {
                val index = mutableList.indexOfFirst { it.user?.id == newCurrent.user?.id }
                if (index in list.indices) {
                    mutableList[index] = mutableList[index].copy(cookies = null)
                }
            }
        }
        // Saved before the callbacks run, so anything that reads the store during them sees the
        // new list.
        accountListInternal = mutableList
        onAccountListChanged(oldList, mutableList)
        // Only another user's accounts are dropped; the same user's are refreshed in place.
        if (shouldUpdateCookies) SteamMarket.reset()
        // Runs on every call, even when the current user is unchanged.
        SteamMarket.refresh(DispatcherHolder)
    }
}
