/*
 * Shows accounts through MultiAccountFragment inside the base list screen. Like the login screen,
 * it runs one of the caller's callbacks on finish, depending on whether the session key changed
 * since construction.
 */
package com.netease.buff.account.login.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.listing.router.LoginNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.BaseListActivity
import extensions.getColorCompat
import extensions.getDrawableCompat

class MultiAccountActivity : BaseListActivity() {

    override val pvTitleRes: Int = R.string.multi_account_title

    override fun createFragment(): Fragment = MultiAccountFragment.newInstance()

    /**
     * Captured during construction, before onCreate clears multiAccountLoginTransferArgs;
     * loginCallback holds onCanceled and logoutCallback holds onLogin.
     */
    private val loginCallback = LoginNavigator.multiAccountLoginTransferArgs?.onCanceled

    private val logoutCallback = LoginNavigator.multiAccountLoginTransferArgs?.onLogin

    private val initialUserId = PersistentConfig.sessionKey

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.exit)
        if (PersistentConfig.sessionKey != null && PersistentConfig.sessionKey != initialUserId) {
            logoutCallback?.invoke()
        } else {
            loginCallback?.invoke()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar and the window background both use the background colour.
        window.statusBarColor = resources.getColorCompat(R.color.background)

        window.setBackgroundDrawable(getDrawableCompat(R.color.background))

        LoginNavigator.multiAccountLoginTransferArgs = null
        if (LoginNavigator.getMultiAccountLoginArgs(intent)?.hasCallback == true) {
            // If the caller expected callbacks but none were captured, the screen closes at once,
            // and the stay animation replaces the exit animation that finish sets.
            if (loginCallback == null && logoutCallback == null) {
                finish()
                overridePendingTransition(R.anim.stay, R.anim.stay)
            }
        }
    }
}
