package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PayMethodInfo
import items.PayChannelItem

internal class PayChannelSelectionHandler(
    private val channelItem: PayChannelItem,
    private val activity: PayActivity,
    private val position: Int
) : (PayMethodInfo.PayChannel) -> Unit {

    override fun invoke(payChannel: PayMethodInfo.PayChannel) {
        onPayChannelSelected(payChannel)
    }

    private fun onPayChannelSelected(payChannel: PayMethodInfo.PayChannel) {
        // Without a pay method id nothing is recorded or refreshed.
        val payMethodId = channelItem.payMethodInfo.payMethodId
            ?: return
        // Kept per pay method id; a later pick replaces the earlier channel.
        activity.channelSelections.put(payMethodId, payChannel.channelValue)
        // The view model is only told about channels the current pay method does not already list
        val checked = activity.currentPayMethod?.channelInfo?.payChannels?.any {
            it.channelValue == payChannel.channelValue
        } ?: false
        if (!checked) {
            activity.payViewModel.setChannel(payMethodId, payChannel)
        }
        // Row position is redrawn before the whole page refreshes.
        activity.refreshItem(position, channelItem)
        activity.refresh()
    }
}
