package com.netease.buff.recharge_withdraw

import com.netease.buff.userCenter.model.PaymentAccount

/** Told which account the user picked to withdraw to, or which card was removed. */
interface AccountPickerCallback {
    fun onAccountSelected(card: PaymentAccount)

    fun onAccountRemoved(cardId: String)
}
