/*
 * Builds and starts the wallet screen, passing an optional DepositCallbackInfo wrapped in
 * WalletArgs under the "_arg" extra. launchWallet reuses createWalletIntent with the launchable's
 * own context.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.buff.core.model.jumper.ovs.DepositCallbackInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

object WalletRouter {
    /**
     * Serializable wrapper for the intent extra. A null depositCallbackInfo is allowed and hashes
     * to 0, so two empty args compare equal.
     */
    class WalletArgs(val depositCallbackInfo: DepositCallbackInfo?) : Serializable {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WalletArgs) return false

            if (depositCallbackInfo != other.depositCallbackInfo) return false

            return true
        }

        override fun hashCode(): Int {
            return depositCallbackInfo?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "WalletArgs(depositCallbackInfo=$depositCallbackInfo)"
        }
    }
    fun createWalletIntent(context: Context, depositCallbackInfo: DepositCallbackInfo?): Intent {
        val args = WalletArgs(depositCallbackInfo)
        val interim = Intent()
        interim.component = ComponentName(context, "com.netease.buff.wallet.activity.WalletActivity")
        interim.putExtra("_arg", args)
        return interim
    }

    /**
     * Both defaults are null: the wallet then opens with no deposit callback, and the requestCode
     * is handed through as given.
     */
    fun launchWallet(launchable: ActivityLaunchable, depositCallbackInfo: DepositCallbackInfo? = null, requestCode: Int? = null) {
        launchable.startLaunchableActivity(createWalletIntent(launchable.launchableContext, depositCallbackInfo), requestCode)
    }
}
