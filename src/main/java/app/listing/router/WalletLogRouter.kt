/*
 * Builds or starts the wallet-log screens. Two paths choose between two activities by
 * UserInfoConfigStore.isEjzbEnabled, read at call time. Each wallet-log activity gets
 * CoreSettings.Args.Default under the "_arg" extra. The record-log screen instead gets a
 * WalletLogFragment.Mode under WalletRecordLogActivity.EXTRA_MODE. The launch methods go through
 * the ActivityLaunchable, use its context for the component and pass requestCode on.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.CoreSettings
import com.netease.buff.wallet_log.ui.WalletLogFragment
import com.netease.buff.wallet_log.ui.WalletRecordLogActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

object WalletLogRouter {

    fun createWalletLogIntent(context: Context): Intent {
        // The flag is read on each call, so a change in the store shows up in the next intent
        // built here.
        val interim = if (UserInfoConfigStore.isEjzbEnabled) {
            val intent = Intent()
            intent.component = ComponentName(context, "com.netease.buff.wallet_log.ui.WalletLogEzjbActivity")
            intent.putExtra("_arg", CoreSettings.Args.Default)
            intent
        } else {
            val intent = Intent()
            intent.component = ComponentName(context, "com.netease.buff.wallet_log.ui.WalletLogActivity")
            intent.putExtra("_arg", CoreSettings.Args.Default)
            intent
        }
        return interim
    }

    /**
     * No flag check here: the Alipay log always opens the same activity, and a null requestCode is
     * passed through unchanged.
     */
    fun launchAlipayWalletLog(launchable: ActivityLaunchable, requestCode: Int? = null) {
        val launchableContext = launchable.launchableContext
        val intent = Intent()
        intent.component = ComponentName(launchableContext, "com.netease.buff.wallet_log.ui.AlipayWalletLogActivity")
        intent.putExtra("_arg", CoreSettings.Args.Default)
        launchable.startLaunchableActivity(intent, requestCode)
    }

    fun launchWalletLog(launchable: ActivityLaunchable, requestCode: Int? = null) {
        // Makes the same choice as createWalletLogIntent, but the intent is started at once
        // instead of returned.
        if (UserInfoConfigStore.isEjzbEnabled) {
            val launchableContext = launchable.launchableContext
            val intent = Intent()
            intent.component = ComponentName(launchableContext, "com.netease.buff.wallet_log.ui.WalletLogEzjbActivity")
            intent.putExtra("_arg", CoreSettings.Args.Default)
            launchable.startLaunchableActivity(intent, requestCode)
        } else {
            val launchableContext = launchable.launchableContext
            val intent = Intent()
            intent.component = ComponentName(launchableContext, "com.netease.buff.wallet_log.ui.WalletLogActivity")
            intent.putExtra("_arg", CoreSettings.Args.Default)
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    /** The records of recharges or of withdrawals ([mode]), on a screen of their own. */
    fun createRecordLogIntent(context: Context, mode: WalletLogFragment.Mode): Intent =
        Intent().setComponent(ComponentName(context, "com.netease.buff.wallet_log.ui.WalletRecordLogActivity"))
            .putExtra(WalletRecordLogActivity.EXTRA_MODE, mode)
}
