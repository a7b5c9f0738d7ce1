package com.netease.buff.order.history.ui

import androidx.activity.result.ActivityResultLauncher
import android.content.Intent
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.BillOrder
import order.RentType

internal class OpenRentGoodsAction(
    private val order: BillOrder,
    private val activity: BuffActivity,
    private val launcher: ActivityResultLauncher<Intent>
) : () -> Unit {

    override fun invoke() = invokeOnOpenRentGoods()

    private fun invokeOnOpenRentGoods() {
        // With no rent order or no goods, the click does nothing.
        val rentOrder = order.rentOrder ?: return
        val goods = order.goods ?: return
        // goodsId!! throws if absent; the goods page's result comes back through launcher.
        MarketGoodsRouter.openGoods(activity, order.goodsId!!, RentType.RENT_NEW, rentOrder, order.duration, order.assetInfo, goods, activityLauncher = launcher)
    }

}
