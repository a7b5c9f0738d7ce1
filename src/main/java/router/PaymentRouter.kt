package router

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The way to the wallet's money screens: recharge, withdraw and the payment settings. They are
 * opened by class name, as the other routers do.
 */
object PaymentRouter {

    private const val RECHARGE_SCREEN = "com.netease.buff.recharge_withdraw.RechargeActivity"
    private const val WITHDRAW_SCREEN = "com.netease.buff.recharge_withdraw.WithdrawActivity"
    private const val PAYMENT_SETTINGS_SCREEN = "com.netease.buff.pay_settings.ui.PaySettingsEntryActivity"

    private fun start(launchable: ActivityLaunchable, screen: String, requestCode: Int?) {
        val intent = Intent().setComponent(ComponentName(launchable.launchableContext, screen))
        launchable.startLaunchableActivity(intent, requestCode)
    }

    /** Opens the recharge screen. */
    fun startRecharge(launchable: ActivityLaunchable, requestCode: Int? = null) = start(launchable, RECHARGE_SCREEN, requestCode)

    /** Opens the withdraw screen. */
    fun startWithdraw(launchable: ActivityLaunchable, requestCode: Int? = null) = start(launchable, WITHDRAW_SCREEN, requestCode)

    /** Opens the payment settings (pay password, Alipay free pay). */
    fun startPaymentSettings(launchable: ActivityLaunchable, requestCode: Int? = null) = start(launchable, PAYMENT_SETTINGS_SCREEN, requestCode)
}
