package com.netease.buff.order.history.ui

import app.endpoints.OkResult
import resources.StringIds
import app.jaltavik.LoadingDialog
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BuyOrder
import util.launchAsync
import extensions.runAsync
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import order.OrderType
import refresh.PageRefresher
import ui.dialog.DialogBuilderHelper

internal object OrderHistoryActions {

    private suspend fun CoroutineScope.cancelOrderAction(activity: BuffActivity, onFinish: () -> Unit, orderId: String, appId: String, orderType: OrderType) {
        // Shared with the delayed UI block, which reads it to decide whether the request has
        // already returned.
        val isFinish = Ref.BooleanRef()
        var loadingDialog: LoadingDialog? = null
        // The loading dialog only appears if the request is still running after the delay
        activity.launchOnUIDelayed(1000L) {
            if (!isFinish.element) {
                loadingDialog = LoadingDialog(activity).apply {
                    textView.text = BuyOrder.getString(StringIds.order_canceling)
                    display()
                }
            }
        }
        val deferred = launchAsync {
            app.market.request.OrderCancelRequest(orderId, appId, orderType)
                .seed()
        }
        val rtn = deferred.await()
        // Set before dismissing, so a delayed block that runs later shows no dialog.
        isFinish.element = true
        // Null when the request finished within the delay and no dialog was created.
        loadingDialog?.dismiss()
        // Results that are neither type show no toast but still refresh the pages and call
        // onFinish.
        when (rtn) {
            is MessageResult -> {
                activity.toastLong(rtn.message)
            }
            is OkResult<*> -> {
                activity.toastLong(BuyOrder.getString(StringIds.order_cancel_succeeded))
            }
        }
        // All four history pages refresh after every outcome, including failures.
        PageRefresher.notifyChanged(PageRefresher.Page.BUY_HISTORY, PageRefresher.Page.SELL_HISTORY, PageRefresher.Page.RENT_IN_HISTORY, PageRefresher.Page.RENT_OUT_HISTORY)
        onFinish()
    }

    private fun cancelWeChatOrHuaBeiDelayedDialog(
        activity: BuffActivity,
        isFinish: Ref.BooleanRef,
        loadingDialog: Ref.ObjectRef<LoadingDialog?>
    ) {
        // Stores the dialog in the shared ref so the caller can dismiss it once the request ends.
        if (!isFinish.element) {
            loadingDialog.element = LoadingDialog(activity).apply {
                textView.text = BuyOrder.getString(StringIds.payment_canceling)
                display()
            }
        }
    }

    private suspend fun cancelWeChatOrHuaBeiRequest(order: BillOrder): ValidatedResult<BasicJsonResponse> {
        // A null orderType is sent as SELL.
        return app.market.request.SignedOrderActionRequest(order.fontScaleLazy, order.appVersionCodeLazy, order.orderType ?: OrderType.SELL)
            .seed()
    }

    private suspend fun cancelDeliveryOrderWithPreviewAction(activity: BuffActivity, orderId: String, appId: String, orderType: OrderType, onDone: () -> Unit) {
        // Built up front but shown only if the preview takes longer than 2000 ms.
        val loadingDialog = LoadingDialog(activity).apply {
            textView.text = BuyOrder.getString(StringIds.order_cancel_preview_loading)
        }
        var finished = false
        activity.launchOnUIDelayed(2000L) {
            if (!finished) {
                loadingDialog.display()
            }
        }
        val result = runAsync {
            app.market.request.BillOrderCancelPreviewRequest(orderId, appId, orderType)
                .seed()
        }
        finished = true
        loadingDialog.dismiss()
        // onDone is passed on only through the confirm button; an error or a dismissed dialog
        // never calls it.
        when (result) {
            is MessageResult -> {
                activity.toastLong(result.message)
            }
            is OkResult -> {
                val tip = result.data.preview.tip
                DialogBuilderHelper.create(activity)
                    .setMessage(tip.takeIf { !it.isNullOrBlank() })
                    .setPositiveButton(StringIds.order_cancel_confirm) { _, _ ->
                        cancelDeliveryOrder(orderId, appId, activity, orderType, onDone)
                    }
                    .setNegativeButton(StringIds.order_cancel_dismiss, null)
                    .setCancelable(true)
                    .show()
            }
        }
    }

}
