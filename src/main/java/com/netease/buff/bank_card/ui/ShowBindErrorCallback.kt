package com.netease.buff.bank_card.ui

import extensions.enable

/**
 * 绑卡请求出错后，恢复 [activity] 的提交按钮状态并提示错误信息的操作
 *
 * @property activity 绑定操作的状态将恢复
 */
internal class ShowBindErrorCallback(private val activity: BankCardBindActivity): (String) -> Unit {

    /**
     * 恢复 [BankCardBindActivity.binding] 中的提交按钮；
     *
     * 然后弹出 [message] 作为提示
     */
    fun showBindError(message: String) {
        // Re-enabling the submit button lets the user try again after a failed bind.
        activity.binding.submit.enable()
        activity.toastShort(message)
    }

    override fun invoke(message: String) {
        showBindError(message)
    }
}
