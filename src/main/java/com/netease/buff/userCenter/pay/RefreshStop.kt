/*
 * Callback that turns off the activity's refresh indicator.
 */
package com.netease.buff.userCenter.pay

class RefreshStop(private val activity: SplitPayActivity) : () -> Unit {
    override fun invoke() {
        activity.binding.refreshView.isRefreshing = false
    }

}
