/*
 * Shows the bid validation loading dialog and stores it in the shared holder, unless the shared
 * flag shows the request has already finished.
 */
package com.netease.buff.order.history.ui

import com.netease.buff.core.BuffActivity
import kotlinx.coroutines.CoroutineScope
import resources.StringIds
import app.tradeview.LoadingDialog
import kotlin.jvm.internal.Ref

internal suspend fun CoroutineScope.bidDialogCoroutine(flag: Ref.BooleanRef, holder: Ref.ObjectRef<LoadingDialog?>, activity: BuffActivity) {
    // A true flag means the result already arrived, so no dialog is created.
    if (flag.element) {
        return
    }
    val dialog = LoadingDialog(activity)
    dialog.setTitle(activity.getString(StringIds.text_validate_auction_bid_request_doing))
    dialog.show()
    holder.element = dialog
}
