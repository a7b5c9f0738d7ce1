/*
 * Handles a payment account being picked on the recharge screen. It shows the account on the
 * activity, saves the matching recharge channel to the session, and then re-enters the typed
 * amount so the amount watcher runs again for the new account. Bank cards are rejected by throwing
 * in both branches.
 */
package com.netease.buff.recharge_withdraw

import com.netease.buff.userCenter.model.AlipayAccountInfo
import com.netease.buff.userCenter.model.BankCard
import com.netease.buff.userCenter.model.HuaBeiAccountInfo
import qe.AppSession
import extensions.exhaustive
import com.netease.buff.userCenter.model.PaymentAccount as AccountInfo
import recharge.CardSelectorListener as CardSelectCallback
import router.HistoriesNavigator.RechargeMethod

class CardSelectListener(private val activity: RechargeActivity) : CardSelectCallback {
    override fun onCardSelected(card: AccountInfo) {
        when (card) {
            is AlipayAccountInfo -> activity.showAlipayAccount(card)
            is HuaBeiAccountInfo -> activity.showHuaBeiAccount(card)
            is BankCard -> throw IllegalStateException("Bankcards are not supported atm")
        }.exhaustive
        // The channel is saved only after the display step, so a BankCard throws in the first when
        // before anything is persisted.
        when (card) {
            is HuaBeiAccountInfo -> AppSession.Account.saveRechargeChannel(RechargeMethod.HUA_BEI.value)
            is AlipayAccountInfo -> AppSession.Account.saveRechargeChannel(RechargeMethod.ALIPAY.value)
            is BankCard -> throw IllegalStateException("Bankcards are not supported atm")
        }.exhaustive

        // Re-set the entered amount so that the fee watcher runs again for the new account.
        val amount = activity.binding.amountEditText.text.toString()
        if (amount.isNotEmpty()) {
            activity.binding.amountEditText.setText(amount)
            // Moves the cursor back to the end of the re-entered text.
            activity.binding.amountEditText.setSelection(amount.length)
        }
    }

    override fun onCardRemoved(cardId: String) {
    }
}
