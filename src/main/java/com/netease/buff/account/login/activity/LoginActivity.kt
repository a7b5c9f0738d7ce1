/*
 * Hosts the login screen and the work that follows a successful login. onCreate captures the
 * caller's callbacks, clears the shared transfer args and adds a LoginFragment once.
 * handleLoginResult routes to an entry screen (request 2), an invite-code screen (request 1) or
 * straight to finish, and onActivityResult finishes when either screen returns. The companion's
 * updateLoginInfo notifies the feature-flag store, waits for the account requests and schedules a
 * later first-login notice.
 */
package com.netease.buff.account.login.activity

import android.content.Intent
import android.os.Bundle
import app.listing.router.InvitationRouter
import app.listing.router.LoginNavigator
import app.userCenter.request.RealNameRequest
import com.netease.buff.R
import com.netease.buff.databinding.ActivityLoginBinding
import com.netease.buff.account.login.model.Login
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.account.network.UserRequest
import features.AppFeatureFlags
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.AppConfigRequest
import coroutine.DispatcherHolder
import kotlinx.coroutines.async
import extensions.hideKeyboard
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class LoginActivity : BuffActivity() {

    companion object {

        /**
         * Reads the session key before notifyLogin, so oldUserId reflects the state before this
         * login. notifyAccountSynced runs only after every request in syncAccountData has
         * completed; if one fails, coroutineScope cancels the rest and rethrows, so neither it nor
         * the first-login step runs.
         */
        suspend fun updateLoginInfo(loginData: Login.Data) {
            val oldUserId = PersistentConfig.sessionKey
            AppFeatureFlags.store.notifyLogin(loginData.userId, loginData.sessionToken)
            coroutineScope {
                syncAccountData()
            }
            AppFeatureFlags.store.notifyAccountSynced()
            // A null previous key marks a first login; when a key already existed the delayed
            // notice is skipped.
            if (oldUserId == null) {
                // Runs in its own coroutine so this call does not wait for the delay
                DispatcherHolder.launch {
                    delayedRefresh()
                }
            }
        }

        /**
         * The four requests start concurrently as children of the caller's scope; awaiting them in
         * array order still lets all of them run at once, so the wait lasts about as long as the
         * slowest, and an exception from any await surfaces here.
         */
        private suspend fun CoroutineScope.syncAccountData() {
            arrayOf(
                async {
                    UserRequest().seed()
                },
                async {
                    SwitchSettings.syncer.sync(
                        *mutableListOf(
                            SwitchSettings.Key.ALLOW_CSGO_TRADE_UP,
                            SwitchSettings.Key.ALLOW_CSGO_TRADE_UP_COMMUNITY,
                            SwitchSettings.Key.ALLOW_CSGO_TRADE_UP_PUBLISH,
                            SwitchSettings.Key.ALLOW_MARKET_GOODS_SHOW_STICKER_SEARCH,
                            SwitchSettings.Key.ALLOW_TOPIC,
                            SwitchSettings.Key.BUY_ORDER_STATE,
                            SwitchSettings.Key.EJZB_AUTH,
                            SwitchSettings.Key.EJZB_ON,
                            SwitchSettings.Key.INSPECTION_THUMBNAIL,
                            SwitchSettings.Key.INSPECTION_THUMBNAIL_SWITCH,
                            SwitchSettings.Key.INSPECTION_USER_PREFERENCE,
                            SwitchSettings.Key.IS_TOPIC_ADMIN,
                            SwitchSettings.Key.OFFLINE_BUY_ORDERS_ONCE_SUPPLIED,
                            SwitchSettings.Key.SELLING_LIST_CARD_STYLE_SWITCH_ENABLE,
                            SwitchSettings.Key.SHOW_ALLOW_AUTO_RETRIEVAL,
                            SwitchSettings.Key.ALLOW_PACKAGE_DEAL,
                            SwitchSettings.Key.ALLOW_RENT,
                            SwitchSettings.Key.ALLOW_SOCIAL_FOLLOW_USER,
                            SwitchSettings.Key.ALLOW_SHOW_USER_ACTIVE_LEVEL,
                            SwitchSettings.Key.ALLOW_OPEN_ALIPAY_ZFT,
                            SwitchSettings.Key.ALLOW_FAST_SUPPLY,
                            SwitchSettings.Key.SHOW_HANG_KNIFE_DATA_PAGE,
                            SwitchSettings.Key.ALLOW_AUCTION,
                            SwitchSettings.Key.ALLOW_AUCTION_LISTING,
                        ).apply {
                            // The five NON_OVS keys are appended to the 24 listed ones, then the
                            // list becomes an array spread into sync's varargs, giving 29 keys in
                            // one call.
                            add(SwitchSettings.Key.ALLOW_DISPENSE_GRAD_COUPON_NON_OVS)
                            add(SwitchSettings.Key.ALLOW_RELATED_GOODS_NON_OVS)
                            add(SwitchSettings.Key.ALLOW_PERSONALIZED_RECOMMENDATION_NON_OVS)
                            add(SwitchSettings.Key.ALLOW_MULTI_ACCOUNT_NON_OVS)
                            add(SwitchSettings.Key.ALLOW_MULTI_ACCOUNT_BIND_COUNT_NON_OVS)
                        }.toTypedArray()
                    )
                },
                async {
                    AppConfigRequest().seed()
                },
                async {
                    RealNameRequest().seed()
                },
            ).forEach {
                it.await()
            }
        }

        /**
         * Waits 1100 ms off the caller's path, then tells the store this was a first login.
         */
        private suspend fun delayedRefresh() {
            delay(1100L)
            AppFeatureFlags.store.notifyFirstLogin()
        }
    }

    private lateinit var binding: ActivityLoginBinding

    override val pvTitleRes: Int = R.string.login_title

    /**
     * Both callbacks are read during construction, before onCreate clears loginTransferArgs, so
     * they survive that reset; loginCallback holds onCanceled and logoutCallback holds onLogin.
     */
    private val loginCallback = LoginNavigator.loginTransferArgs?.onCanceled

    private val logoutCallback = LoginNavigator.loginTransferArgs?.onLogin

    /**
     * Session key at construction, which finish compares against to tell whether a new session
     * appeared while this screen was open.
     */
    private val initialUserId = PersistentConfig.sessionKey

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.exit)
        // For example, a null initialUserId and a key set after login runs logoutCallback; a null
        // key or an unchanged key runs loginCallback.
        if (PersistentConfig.sessionKey != null && PersistentConfig.sessionKey != initialUserId) {
            logoutCallback?.invoke()
        } else {
            loginCallback?.invoke()
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes 1 and 2 come from handleLoginResult; either result ends the login screen
        // whatever resultCode says.
        when(requestCode) {
            1 -> finish()
            2 -> finish()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        LoginNavigator.loginTransferArgs = null
        // When the caller expected callbacks but none were captured, the screen closes at once;
        // the second transition call replaces the exit animation set inside finish.
        if (LoginNavigator.getLoginArgs(intent)?.hasCallback == true) {
            if (loginCallback == null && logoutCallback == null) {
                finish()
                overridePendingTransition(R.anim.stay, R.anim.stay)
                return
            }
        }

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty.
        if (supportFragmentManager.findFragmentById(R.id.containerView) == null) {
            showLoginFragment()
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismisses the soft keyboard whenever the screen leaves the foreground.
        binding.containerView.hideKeyboard()
    }

    fun showLoginFragment() {
        runOnResume {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.containerView, LoginFragment.newInstance())
            }.commit()
        }
    }

    fun handleLoginResult(loginData: Login.Data) {
        val entry = loginData.entry
        // An openable entry takes priority over the invite-code prompt; with no entry and
        // needFillInviteCode true, the invite screen opens with request code 1.
        if (entry != null && entry.canOpen(this)) {
            entry.launch(this, 2)
        } else if (loginData.needFillInviteCode == true) {
            startActivityForResult(InvitationRouter.createFillInviteCodeIntent(this, true), 1)
        } else {
            finish()
        }
    }
}
