/*
 * Re-renders the payment channels from the channels held in the view model.
 */
package com.netease.buff.userCenter.pay

class ReloadPayMethodAction(private val activity: PayActivity) : () -> Unit {
    override fun invoke() {
        activity.channelInfos(activity.viewModel.channels())
    }
}
