/*
 * Receives the outcome of the pay password dialog opened by PayAfterVerifyAction. When a password
 * is entered it submits the payment with it, and on cancel it only clears the busy state.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.userCenter.payPassword.PayPasswordDialog
import com.netease.ps.sly.candy.view.ProgressButton
import app.userinfo.config.UserInfoConfig

/**
 * 支付密码确定的监听
 */
internal class PayPasswordConfirmListener(
    private val info: PayMethodInfo,
    private val activity: PayActivity,
    private val methodId: String?,
    private val fallbackMethodId: String?,
    private val button: ProgressButton
) : PayPasswordDialog.Listener {

    override fun onPasswordEntered(dialog: PayPasswordDialog, password: String) {
        // The dialog is dismissed first, so it is gone before the payment request starts.
        dialog.dismiss()
        // The PayMethodInfo's own id is checked against the internal id set, not methodId.
        if (info.payMethodId in PayMethodType.internalPayMethodIds) {
            UserInfoConfig.setFreePayHintShown(false)
        }
        activity.args.payExecutor.pay(
            steamId = activity.steamId,
            payMethodId = methodId ?: fallbackMethodId,
            couponCode = activity.couponManager.selectedCoupon?.id,
            button = button,
            selectedPayChannel = activity.selectedPayChannel,
            password = password,
            payAmountLimit = activity.payAmountRange,
            verifyChannel = activity.verifyChannel)
    }

    override fun onCancel() {
        // Unlike PayCancelAction, this does not reset the button.
        activity.setBusy(false)
    }
}
