/*
 * Closes the pay screen on every bank-card action, whatever the card is.
 */
package com.netease.buff.userCenter.pay

import com.netease.buff.userCenter.model.BankCard

/**
 * 银行卡回调->关闭当前的支付页面
 *
 * */
class FinishOnBankCardListener(val activity: PayActivity) : BankCardManager.BankCardListener() {
    override fun onBankCardAction(card: BankCard) {
        activity.finish()
    }
}
