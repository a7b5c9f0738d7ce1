package router

import android.app.Activity
import app.listing.router.WalletLogRouter
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * The recharge screen's launch arguments and the way from it to the money histories.
 */
object HistoriesNavigator {

    /** A way to recharge, by the value kept as the user's choice. */
    enum class RechargeMethod(val value: String) {
        ALIPAY("alipay"),
        HUA_BEI("huabei"),
        EPAY("epay"),
    }

    /** A kind of money history. */
    enum class HistoryType {
        RECHARGE,
        WITHDRAW,
    }

    /**
     * What the recharge screen starts with: a preset [amount] (0 for none), the [rechargeMethod]
     * to show (null for the user's last choice) and the [pageName] it is tracked under.
     */
    class RechargeArgs(
        val amount: Int = 0,
        val rechargeMethod: RechargeMethod? = null,
        val pageName: String = "recharge",
    ) : Serializable

    /** The arguments [activity] was started with under "_arg"; the defaults when there are none. */
    fun readRechargeArgs(activity: Activity): RechargeArgs =
        activity.intent?.getSerializableExtra("_arg") as? RechargeArgs ?: RechargeArgs()

    /** Opens the histories of [type]; recharges and withdrawals are both listed in the wallet log. */
    @Suppress("UNUSED_PARAMETER")
    fun navigateToHistoriesActivityOf(launchable: ActivityLaunchable, type: HistoryType) {
        WalletLogRouter.launchWalletLog(launchable)
    }
}
