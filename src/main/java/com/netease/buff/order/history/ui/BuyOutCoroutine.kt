package com.netease.buff.order.history.ui

import app.market.request.RentOrderCancelRequest
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.BillOrder
import com.netease.ps.sly.candy.view.ProgressButton
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.buyOutCoroutine(order: BillOrder, button: ProgressButton, activity: BuffActivity, onDone: () -> Unit) {
    // Uses the order's game and id. Only the two result handlers touch the button and onDone.
    RentOrderCancelRequest(order.game, order.id).execute(BuyOutErrorHandler(button, activity), BuyOutSuccessHandler(button, onDone))
}
