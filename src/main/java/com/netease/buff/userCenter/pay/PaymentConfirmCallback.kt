/*
 * Connects the Ejzb authorization dialog to the pay flow: on confirm, the method's auth info is
 * marked authorized with steamId as its token, and the pending callback runs.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PayMethodInfo
import auth.EjzbAuthHelper

internal class PaymentConfirmCallback(
    private val info: PayMethodInfo,
    private val steamId: String,
    private val callback: () -> Unit,
    private val activity: PayActivity
) : EjzbAuthHelper.Callback {
    override fun onConfirm() {
        info.ejzbAuthInfo?.authorized = true
        info.ejzbAuthInfo?.authToken = steamId
        // This runs even when the method has no auth info to update.
        callback()
    }

    /**
     * Cancel only clears the busy state (confirming); callback never runs.
     */
    override fun onCancel() {
        activity.setBusy(false)
    }
}
