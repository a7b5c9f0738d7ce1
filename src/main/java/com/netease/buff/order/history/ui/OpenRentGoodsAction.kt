/*
 * Starts a lease renewal for a history order by handing the activity, the order and a result
 * launcher to the market goods router.
 */
package com.netease.buff.order.history.ui

import androidx.activity.result.ActivityResultLauncher
import android.content.Intent
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.BillOrder

internal class OpenRentGoodsAction(
    private val order: BillOrder,
    private val activity: BuffActivity,
    private val launcher: ActivityResultLauncher<Intent>
) : () -> Unit {

    override fun invoke() = invokeOnOpenRentGoods()

    private fun invokeOnOpenRentGoods() {
        // The rent details and the goods must both be present; if either is null the action
        // returns silently and no renewal screen is opened.
        order.rentOrder ?: return
        order.goods ?: return
        // Renews the lease: the lessee picks the days, then pays the renewal.
        MarketGoodsRouter.renewRentOrder(activity, order, launcher)
    }

}
