/*
 * Handles the positive button of the rent-return confirmation. A click launches the return trade
 * page for the renter of this one order, with page parameters taken from the button and activity.
 * The page's outcome goes through a RentInHistoryListener wrapped for the activity's lifecycle, so
 * a paid, deleted or failed return logs the rent-in event and restarts the page loader.
 */
package com.netease.buff.order.history.ui

import android.content.DialogInterface
import selling.ApiEndpointsLauncher
import selling.LaunchTarget
import selling.TradeRequestParams
import selling.tradePageParams
import app.pay.TradePage
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import ui.dialog.PageLoader

internal class RentReturnDialogClickListener(
    private val order: BillOrder,
    private val button: ProgressButton,
    private val activity: BuffActivity,
    private val loader: PageLoader?
) : (DialogInterface, Int) -> Unit {

    override fun invoke(di: DialogInterface, i: Int) = onClickRentReturn(di, i)

    /**
     * The dialog and index arguments are not read; they exist only to match the two-argument click
     * signature.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onClickRentReturn(di: DialogInterface, i: Int) {
        // Returns this single order: only order.id is sent and no item ids. The renter's Steam
        // account (buyerSteamId) must be known or this throws.
        ApiEndpointsLauncher.launch(LaunchTarget.from(activity), TradeRequestParams(
            page = TradePage.RENT_IN_HISTORY_RETURN,
            game = order.game,
            pageParams = tradePageParams(button, activity),
            billOrderIds = listOf(order.id),
            itemIds = emptyList(),
            steamId = order.buyerSteamId!!,
            pageListener = BuyContractDialogListener(RentInHistoryListener(loader)).withLifecycle(activity)
        ))
    }

}
