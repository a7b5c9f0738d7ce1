/*
 * Opens the trade center screen with this order's asset highlighted, reading the asset id from the
 * order when the action runs.
 */
package com.netease.buff.order.history.ui

import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.tradeCenter.view.TradeCenterActivity

internal class OpenTradeCenterAltAction(
    private val activity: BuffActivity,
    private val order: BillOrder
) : () -> Unit {

    override fun invoke() = invokeOnTradeCenter()

    private fun invokeOnTradeCenter() {
        TradeCenterActivity.launch(activity, highlightAssetId = order.assetInfo.assetId)
    }

}
