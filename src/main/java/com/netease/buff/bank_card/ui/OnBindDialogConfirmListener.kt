package com.netease.buff.bank_card.ui

import android.content.DialogInterface

/**
 * 点击确认绑卡的弹窗按钮后的操作
 *
 * @property activity 其 [BankCardBindActivity.confirmBind] 将被执行
 * @property token 绑卡所用的 token
 * @property sign 绑卡所用的签名
 * @property channel 绑卡通道
 */
class OnBindDialogConfirmListener(private val activity: BankCardBindActivity, private val token: String, private val sign: String, private val channel: String) : (DialogInterface, Int) -> Unit {

    /**
     * 点击确认绑卡的弹窗按钮后，确认绑卡
     *
     * @see BankCardBindActivity.confirmBind
     */
    fun onDialogConfirm(dialog: DialogInterface, which: Int) {
        // Ignores which button was pressed; channel is used as given here rather than read from
        // channelInfo.
        activity.confirmBind(token, sign, channel)
    }

    override fun invoke(dialog: DialogInterface, which: Int) {
        onDialogConfirm(dialog, which)
    }
}
