package com.netease.buff.bank_card.ui

import com.netease.buff.core.util.withLoading
import extensions.enable

/**
 * 弹出提示并为 [BankCardBindActivity] 的提交按钮设置重新绑定操作
 *
 * @property activity 绑定操作的状态将恢复
 * @property token 绑卡所用的 token
 * @property sign 绑卡所用的签名
 */
internal class ShowBindResultAction(private val activity: BankCardBindActivity, private val token: String, private val sign: String): (String) -> Unit {
    /**
     * 弹出 [message] 作为提示；
     *
     * 然后恢复提交按钮；
     *
     * 再用 [withLoading] 为提交按钮设置 [ResetSubmitAndBindAction]
     *
     * @see ResetSubmitAndBindAction
     */
    fun showBindResult(message: String) {
        activity.toastShort(message)
        activity.binding.submit.enable()
        // Each tap builds a new ResetSubmitAndBindAction with the same token and sign, which
        // resets the button before binding again.
        activity.binding.submit.withLoading { ResetSubmitAndBindAction(activity, token, sign)() }
    }

    override fun invoke(message: String) {
        showBindResult(message)
    }
}
