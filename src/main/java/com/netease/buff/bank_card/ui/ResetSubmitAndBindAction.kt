package com.netease.buff.bank_card.ui

/**
 * 重置支付 Activity 提交按钮，并绑定支付方式的操作
 *
 * @property activity 其 [BankCardBindActivity.bindCard] 将被执行
 * @property token 绑卡所用的 token
 * @property sign 绑卡所用的签名
 */
internal class ResetSubmitAndBindAction(private val activity: BankCardBindActivity, private val token: String, private val sign: String) : () -> Unit {

    /**
     * 重置 [BankCardBindActivity.binding] 中的提交按钮
     *
     * @see BankCardBindActivity.bindCard
     */
    fun resetSubmitAndBind() {
        // Reset comes before bindCard. On success the card goes to bindBankCard; on failure submit
        // is re-enabled and the message is shown.
        activity.binding.submit.reset()
        activity.bindCard(token, sign, ApplyBankCardCallback(activity), ShowBindErrorCallback(activity))
    }

    override fun invoke() {
        resetSubmitAndBind()
    }
}
