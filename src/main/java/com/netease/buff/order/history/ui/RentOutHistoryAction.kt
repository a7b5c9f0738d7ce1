/*
 * Opens the rent-out history trade page for one order from the lessor's side, sending the order's
 * game and page parameters built from the button and activity. The page's events go to a
 * RentOutHistoryListener, wrapped in BuyContractDialogListener and bound with withLifecycle to the
 * activity. That listener logs the rent-out event and restarts the page loader when the flow is
 * paid, deleted or failed.
 */
package com.netease.buff.order.history.ui

import selling.ApiEndpointsLauncher
import selling.LaunchTarget
import selling.TradeRequestParams
import selling.tradePageParams
import app.pay.TradePage
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import ui.dialog.PageLoader

internal class RentOutHistoryAction(
    private val order: BillOrder,
    private val button: ProgressButton,
    private val activity: BuffActivity,
    private val loader: PageLoader?
) : () -> Unit {

    override fun invoke() = invokeOnOpenRentOutHistory()

    private fun invokeOnOpenRentOutHistory() {
        // Only this order's id is sent and no item ids. The lessor's Steam account
        // (sellerSteamId) must be known or this throws.
        ApiEndpointsLauncher.launch(LaunchTarget.from(activity), TradeRequestParams(
            page = TradePage.RENT_OUT_HISTORY,
            game = order.game,
            pageParams = tradePageParams(button, activity),
            billOrderIds = listOf(order.id),
            itemIds = emptyList(),
            steamId = order.sellerSteamId!!,
            pageListener = BuyContractDialogListener(RentOutHistoryListener(loader)).withLifecycle(activity)
        ))
    }

}
