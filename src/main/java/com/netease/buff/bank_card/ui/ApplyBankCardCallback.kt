package com.netease.buff.bank_card.ui

import com.netease.buff.userCenter.model.BankCard

/**
 * 绑卡请求成功后，将返回的银行卡交给 [activity] 绑定的操作
 *
 * @property activity 其 [BankCardBindActivity.bindBankCard] 将被执行
 */
internal class ApplyBankCardCallback(private val activity: BankCardBindActivity) : (BankCard) -> Unit {

    /**
     * @see BankCardBindActivity.bindBankCard
     */
    fun applyBankCard(card: BankCard) {
        // Same as ApplyBankCardAction; ResetSubmitAndBindAction passes it to bindCard as the
        // success callback.
        activity.bindBankCard(card)
    }

    override fun invoke(card: BankCard) {
        applyBankCard(card)
    }
}
