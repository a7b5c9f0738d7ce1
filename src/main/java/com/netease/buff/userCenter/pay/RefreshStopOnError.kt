/*
 * Error callback that turns off the refresh indicator and ignores the message string.
 */
package com.netease.buff.userCenter.pay

class RefreshStopOnError(private val activity: SplitPayActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.binding.refreshView.isRefreshing = false
    }

}
