/*
 * Starts the login, multi-account login and email registration screens. The callback holders are
 * not Serializable, so each login start keeps them in a public property of this object. The intent
 * carries only a Serializable flag saying whether any callback was given, and getLoginArgs or
 * getMultiAccountLoginArgs read that flag back. The property is set before the activity starts,
 * and the next call overwrites it.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Intent
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreSettings
import com.netease.ps.sparrow.activity.ActivityLaunchable
import resources.TransitionAnim
import java.io.Serializable

object LoginNavigator {

    data class LoginArgs(
        val hasCallback: Boolean
    ) : Serializable

    /**
     * Holds the callbacks in memory. It is not Serializable, so it is kept in loginTransferArgs
     * rather than in the intent.
     */
    data class LoginTransferArgs(
        val onCanceled: (() -> Any)? = null,
        val onLogin: (() -> Any)? = null
    )

    /**
     * Shared across calls. It becomes null whenever the last startLogin passed no callbacks, so
     * older callbacks are not picked up again.
     */
    var loginTransferArgs: LoginTransferArgs? = null

    fun getLoginArgs(intent: Intent?): LoginArgs? {
        // Returns null for a null intent, or when "_arg" holds something other than LoginArgs,
        // such as a multi-account argument.
        return intent?.getSerializableExtra("_arg") as? LoginArgs
    }

    data class MultiAccountLoginArgs(
        val hasCallback: Boolean
    ) : Serializable

    data class MultiAccountLoginTransferArgs(
        val onCanceled: (() -> Any)? = null,
        val onLogin: (() -> Any)? = null
    )

    var multiAccountLoginTransferArgs: MultiAccountLoginTransferArgs? = null

    fun getMultiAccountLoginArgs(intent: Intent?): MultiAccountLoginArgs? {
        return intent?.getSerializableExtra("_arg") as? MultiAccountLoginArgs
    }

    // 进入多账号登录界面。
    fun startMultiAccountLogin(launchable: ActivityLaunchable, requestCode: Int? = null, onCanceled: (() -> Any)? = null, onLogin: (() -> Any)? = null) {
        // 不传递回调时将 multiAccountLoginTransferArgs 设为空
        multiAccountLoginTransferArgs = if (onCanceled == null && onLogin == null) null else MultiAccountLoginTransferArgs(onCanceled, onLogin)
        // The activity is started before overridePendingTransition, which applies to the activity
        // just started. With a context that is not a BuffActivity, no animation override is made.
        launchable.startLaunchableActivity(Intent().apply {
            setComponent(ComponentName(launchable.launchableContext, "com.netease.buff.account.login.activity.MultiAccountActivity"))
            putExtra ("_arg", MultiAccountLoginArgs(onCanceled != null || onLogin != null))
        }, requestCode)
        (launchable.launchableContext as? BuffActivity)?.overridePendingTransition(TransitionAnim.enter, TransitionAnim.exit)
    }

    // 进入登录界面。
    fun startLogin(launchable: ActivityLaunchable, requestCode: Int? = null, onCanceled: (() -> Any)? = null, onLogin: (() -> Any)? = null) {
        // 不传递回调时将 loginTransferArgs 设为空
        loginTransferArgs = if (onCanceled == null && onLogin == null) null else LoginTransferArgs(onCanceled, onLogin)
        launchable.startLaunchableActivity(Intent().apply {
            setComponent(ComponentName(launchable.launchableContext, "com.netease.buff.account.login.activity.LoginActivity"))
            // hasCallback is true if either callback is given; for example, passing only onLogin
            // still gives true.
            putExtra ("_arg", LoginArgs(onCanceled != null || onLogin != null))
        }, requestCode)
        (launchable.launchableContext as? BuffActivity)?.overridePendingTransition(TransitionAnim.enter, TransitionAnim.exit)
    }

    // 进入注册邮箱界面。
    fun startRegistrationEmail(launchable: ActivityLaunchable, requestCode: Int? = null) {
        launchable.startLaunchableActivity(Intent().apply {
            setComponent(ComponentName(launchable.launchableContext, "market.buff.account_login.ui.RegistrationEmailActivity"))
            putExtra("_arg", CoreSettings.Empty)
        }, requestCode)
    }
}
