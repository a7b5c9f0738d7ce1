package app.wallet

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** The way to the wallet's deposit (top-up) screen. */
object DepositRouter {

    private const val DEPOSIT_SCREEN = "com.netease.buff.wallet_deposit.ui.DepositActivity"

    /** The extra holding the sum the user is short of, suggested for the top-up. */
    const val EXTRA_AMOUNT = "amount"

    /** Opens the deposit screen from [launchable], suggesting a top-up of [amount]. */
    fun start(launchable: ActivityLaunchable, amount: Int) {
        val intent = Intent().setComponent(ComponentName(launchable.launchableContext, DEPOSIT_SCREEN))
            .putExtra(EXTRA_AMOUNT, amount)
        launchable.startLaunchableActivity(intent, null)
    }
}
