package com.netease.buff.bank_card.ui

import android.content.DialogInterface

/**
 * 弹窗按钮点击后，重新执行绑卡过程的操作。
 *
 * @property activity 将执行绑卡过程
 * @property token 绑卡所用的 token
 * @property sign 绑卡所用的签名
 */
class OnRetryDialogConfirmListener(private val activity: BankCardBindActivity, private val token: String, private val sign: String): (DialogInterface, Int) -> Unit {

    /**
     * 弹窗按钮点击后，重新执行绑卡过程
     * @see BankCardBindActivity.retryBindCard
     */
    fun onDialogConfirm(dialog: DialogInterface, which: Int) {
        // dialog and which are ignored; every button using this listener retries with the token
        // and sign captured at construction.
        activity.retryBindCard(token, sign)
    }

    override fun invoke(dialog: DialogInterface, which: Int) {
        onDialogConfirm(dialog, which)
    }
}
