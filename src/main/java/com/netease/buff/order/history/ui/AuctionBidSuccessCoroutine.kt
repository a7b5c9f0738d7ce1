/*
 * Runs a bid validation request while a loading dialog is scheduled to appear only if the request
 * is slow. A flag and a dialog holder are shared with the delayed dialog task so that it can skip
 * showing or be dismissed. After the result arrives, a toast is shown, the four order history
 * pages are marked dirty, and onDone runs.
 */
package com.netease.buff.order.history.ui

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import kotlinx.coroutines.CoroutineScope
import refresh.RefreshManager
import resources.StringIds
import app.endpoints.OkResult
import extensions.asyncTask
import app.tradeview.LoadingDialog
import kotlin.jvm.internal.Ref

internal suspend fun CoroutineScope.auctionBidSuccessCoroutine(activity: BuffActivity, onDone: () -> Unit, orderId: String, merchandiseConfirmId: String) {
    // Set to true once the request has returned, so the delayed dialog task knows not to show
    // anything.
    val flag = Ref.BooleanRef()
    // Receives the dialog if the delayed task showed one, so this function can dismiss it.
    val holder = Ref.ObjectRef<LoadingDialog?>()
    // The progress dialog only appears if the request is still running after one second
    activity.launchOnUIDelayed(1000L) { bidDialogCoroutine(flag, holder, activity) }
    val result = asyncTask { validateBidRequestCoroutine(orderId, merchandiseConfirmId) }.await()
    // The flag is set before the dismiss call, so a delayed task that runs after this point
    // returns without showing a dialog.
    flag.element = true
    holder.element?.dismiss()
    // Only MessageResult and OkResult produce a toast.
    when (result) {
        is MessageResult -> activity.toastLong(result.message)
        is OkResult -> activity.toastLong(activity.getString(StringIds.text_auction_bid_success))
    }
    // Pages are marked dirty whichever result came back.
    RefreshManager.markDirty(RefreshManager.Page.BUY_HISTORY, RefreshManager.Page.SELL_HISTORY, RefreshManager.Page.RENT_IN_HISTORY, RefreshManager.Page.RENT_OUT_HISTORY)
    onDone()
}
