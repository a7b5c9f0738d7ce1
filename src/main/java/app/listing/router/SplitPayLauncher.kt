package app.listing.router

import android.content.Intent
import app.trade.state.BargainState
import app.trade.state.BuyOrderState
import app.trade.state.PayStateData
import app.trade.state.SingleBuyStateData
import app.trade.state.SingleRentStateData
import app.trade.state.SplitPayState
import helper.PendingSplitPayHolder

/**
 * Opens the split-pay page for a pay flow that chose to pay in parts. Only bargains, buy orders,
 * single buys and new rentals can be split; other flows open nothing.
 */
object SplitPayLauncher {

    /** The split-pay page, named so that the pay engine does not depend on the page's code. */
    private const val SPLIT_PAY_ACTIVITY = "com.netease.buff.userCenter.pay.SplitPayActivity"

    fun start(stateData: PayStateData, requestCode: Int? = null) {
        val state = when (stateData) {
            is BargainState -> SplitPayState.BargainSplitPayState(stateData)
            is BuyOrderState -> SplitPayState.BuyOrderSplitPayState(stateData)
            is SingleBuyStateData -> SplitPayState.SingleBuySplitPayState(stateData)
            is SingleRentStateData -> SplitPayState.SingleRentSplitPayState(stateData)
            else -> return
        }
        PendingSplitPayHolder.setPending(PendingSplitPayHolder.Pending(state))
        val launcher = stateData.basicData.launcher
        val intent = Intent().setClassName(launcher.launchableContext, SPLIT_PAY_ACTIVITY)
        launcher.startLaunchableActivity(intent, requestCode)
    }
}
