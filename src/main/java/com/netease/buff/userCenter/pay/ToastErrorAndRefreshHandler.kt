/*
 * Recovers the page after a failed step: shows a long toast, re-enables confirm, restores the
 * Steam id for payment and hides loading.
 */
package com.netease.buff.userCenter.pay

import extensions.hide

/**
 * 提示错误信息，并恢复确认按钮和账号选择
 *
 * */
class ToastErrorAndRefreshHandler(private val activity: PayActivity, private val steamId: String) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.toastLong(message)
        activity.binding.confirmButton.isEnabled = true
        activity.setSteamIdForPayment(steamId)
        activity.binding.loadingView.hide()
        // If the id is not found in the account list, nothing is selected.
        activity.binding.steamAccountSearch.findItemById(steamId)?.let {
            activity.binding.steamAccountSearch.selectItem(it)
        }
    }
}
