package recharge

import com.netease.buff.userCenter.model.PaymentAccount

/** Told which account the user picked, or removed, in the card selector. */
interface CardSelectorListener {
    fun onCardSelected(card: PaymentAccount)

    fun onCardRemoved(cardId: String)
}
