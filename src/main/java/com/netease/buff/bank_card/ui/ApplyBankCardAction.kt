package com.netease.buff.bank_card.ui

import com.netease.buff.userCenter.model.BankCard

/**
 * 将收到的银行卡交给 [activity] 绑定的操作
 *
 * @property activity 其 [BankCardBindActivity.bindBankCard] 将被执行
 */
internal class ApplyBankCardAction(private val activity: BankCardBindActivity) : (BankCard) -> Unit {

    /**
     * @see BankCardBindActivity.bindBankCard
     */
    fun applyBankCard(card: BankCard) {
        activity.bindBankCard(card)
    }

    /**
     * Lets an instance be passed wherever a (BankCard) -> Unit callback is expected.
     */
    override fun invoke(card: BankCard) {
        applyBankCard(card)
    }
}
