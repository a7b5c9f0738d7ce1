/*
 * Runs a cancel pre-check for one sell order, then handles the outcome in the given scope. The
 * request is awaited in the caller before launching. A confirm result cancels directly. A
 * rate-limit message asks the user to confirm first, and other messages are shown as errors.
 */
package app.goodsdetail

import app.endpoints.OkResult
import kotlinx.coroutines.launch
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.request.CancelOrdersPreCheckingRequest
import com.netease.buff.market.network.request.CancelOrdersRequest
import kotlinx.coroutines.CoroutineScope
import ui.dialog.DialogBuilderHelper

suspend fun GoodsDetailViewHolder.cancelOrdersPreCheck(scope: CoroutineScope, order: SellOrder, sellOrderId: String) {
    val ids = CancelOrdersRequest.ids(listOf(order))
    val folds = CancelOrdersRequest.foldItems(listOf(order))
    val result = CancelOrdersPreCheckingRequest(ids, order.game, folds).execute()
    scope.launch {
        when (result) {
            is MessageResult -> {
                // Only this exact response code gets a confirmation. The dialog cannot be
                // dismissed, so the user must confirm or cancel.
                if (result.responseCode == "Request Rate Will Be Limited") {
                    DialogBuilderHelper.instance.create(context)
                        .setMessage(result.message)
                        .setPositiveButton(R.string.confirm) { _, _ -> dispatchCancelOrder(order, sellOrderId) }
                        .setNegativeButton(R.string.cancel, null)
                        .setCancelable(false)
                        .show()
                } else {
                    showErrorMessage(result.message)
                }
            }
            is OkResult -> dispatchCancelOrder(order, sellOrderId)
            else -> Unit
        }
    }
}
