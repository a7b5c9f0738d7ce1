/*
 * Starts a payment from the pay screen. It marks the activity busy, builds a PayAfterVerifyAction,
 * and runs it either at once or through EjzbAuthHelper's authorize flow with
 * PaymentConfirmCallback.
 */
package com.netease.buff.userCenter.pay

import auth.EjzbAuthHelper
import com.netease.buff.market.model.PayMethodInfo
import com.netease.ps.sly.candy.view.ProgressButton
import resources.ResourceIds2
import util.getString

/**
 * 支付前检查授权，未授权时先请求授权
 */
internal class PayVerifyAuthAction(private val activity: PayActivity, private val info: PayMethodInfo, private val button: ProgressButton, private val methodId: String?, private val fallbackMethodId: String?) : () -> Unit {

    override fun invoke() {
        // Busy is set before either branch, so the screen stays busy while the auth flow or the
        // password dialog is open.
        activity.setBusy(true)
        val action = PayAfterVerifyAction(info, activity, methodId, fallbackMethodId, button)
        val ejzb = info.ejzbAuthInfo
        val steamId = activity.steamId
        // With no auth info, payment proceeds. Otherwise it must be authorized for this steam id,
        // or the authorize flow runs first.
        if (ejzb == null || (ejzb.isAuthorized() && ejzb.isAuthorizedFor(steamId))) {
            action()
        } else {
            // PaymentConfirmCallback is handed the prepared action together with the info and
            // steamId.
            EjzbAuthHelper.authorize(
                activity.activity,
                message = button.getString(ResourceIds2.result_cancel),
                onConfirm = PaymentConfirmCallback(info, steamId, action, activity),
                authInfo = ejzb,
                steamId = steamId)
        }
    }
}
