package com.netease.buff.userCenter.pay

import com.netease.buff.userCenter.model.BankCard

/**
 * Tells the pages that wait on a bank card (the pay page) that a card was bound. Listeners are
 * registered while their page lives.
 */
object BankCardManager {

    /** Gets each bank card action; a page overrides it to react. */
    abstract class BankCardListener {
        abstract fun onBankCardAction(card: BankCard)
    }

    private val listeners = mutableListOf<BankCardListener>()

    fun register(listener: BankCardListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregister(listener: BankCardListener) {
        listeners.remove(listener)
    }

    /** The card [card] was bound: every registered listener hears of it. */
    fun notifyBankCardAction(card: BankCard) {
        listeners.toList().forEach { it.onBankCardAction(card) }
    }
}
