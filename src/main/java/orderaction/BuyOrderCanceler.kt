package orderaction

import android.content.Context
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.endpoints.OkResult
import app.market.request.BuyOrderCancelRequest
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BuyOrder
import com.netease.ps.sly.candy.view.ProgressButton
import refresh.RefreshManager
import ui.dialog.DialogBuilderHelper

/**
 * Cancels one buy order after the user confirms: [button] shows the progress; [isSameOrder] tells
 * whether the row still shows [order] (a recycled row leaves its new button alone); [onMessage]
 * shows why the cancel failed; [onSuccess] runs once the order is cancelled.
 */
object BuyOrderCanceler {

    fun cancel(
        activity: BuffActivity,
        order: BuyOrder,
        button: ProgressButton,
        isSameOrder: () -> Boolean,
        onMessage: (String) -> Unit,
        context: Context,
        onSuccess: () -> Unit
    ) {
        DialogBuilderHelper.builder(context)
            .setMessage(context.getString(R.string.buy_order_cancel_confirm))
            .setPositiveButton(R.string.buy_order_cancel) { _, _ ->
                button.showLoading()
                activity.lifecycleScope.launch {
                    val result = BuyOrderCancelRequest(this, order.game, order.id, null).seed()
                    val failure = when (result) {
                        is MessageResult -> result.message
                        is OkResult -> result.data.data.getFailedReason(order.id)
                    }
                    if (failure != null) {
                        if (isSameOrder()) button.reset()
                        onMessage(failure)
                        return@launch
                    }
                    if (isSameOrder()) button.reset()
                    RefreshManager.markDirty(RefreshManager.Page.BUY_ORDER)
                    onSuccess()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
