/*
 * Launches the entry carried by a pay channel response from the activity; a null response, or one
 * without an entry, makes the action do nothing.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.userCenter.network.response.PayChannelInfoResponse

internal class OpenEntryAction(
    private val data: PayChannelInfoResponse.Data?,
    private val activity: PayActivity
) : () -> Unit {

    override fun invoke() {
        val entry = data?.entry
        if (entry != null) {
            entry.launch(activity)
        }
    }
}
