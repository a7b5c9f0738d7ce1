/*
 * Runs the step that follows a passed pay method check. It either asks for the pay password
 * through PayPasswordDialog, whose listener then submits the payment, or it submits the payment at
 * once through the activity's pay executor.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.userCenter.payPassword.PayPasswordDialog
import com.netease.ps.sly.candy.view.ProgressButton
import app.userinfo.config.UserInfoConfig

/**
 * 支付方式验证通过后的动作
 */
internal class PayAfterVerifyAction(private val info: PayMethodInfo, private val activity: PayActivity, private val methodId: String?, private val fallbackMethodId: String?, private val button: ProgressButton) : () -> Unit {
    override fun invoke() {
        // Only an explicit false asks for a password, so a null or true freePassword pays
        // directly.
        if (info.freePassword == false) { // 支付密码验证
            PayPasswordDialog.show(activity, PayPasswordConfirmListener(info, activity, methodId, fallbackMethodId, button))
        } else {
            // This is the same hint reset as in PayPasswordConfirmListener, so both routes clear
            // the flag for internal pay method ids.
            if (info.payMethodId in PayMethodType.internalPayMethodIds) {
                UserInfoConfig.setFreePayHintShown(false)
            }
            // This is the same call as the password route but without a password, and the method
            // id is methodId when non-null, otherwise fallbackMethodId.
            activity.args.payExecutor.pay(
                steamId = activity.steamId,
                payMethodId = methodId ?: fallbackMethodId,
                couponCode = activity.couponManager.selectedCoupon?.id,
                button = button,
                selectedPayChannel = activity.selectedPayChannel,
                payAmountLimit = activity.payAmountRange,
                verifyChannel = activity.verifyChannel)
        }
    }
}
