package sellingview

import pricing.SellingPricing

/**
 * What the selling panel tells its screen, and reads from it: the stack switch shown or hidden,
 * the total price, the pricing, the bidding modes, the seller note, and the way back.
 */
interface SellingPanelListener {
    fun onStackVisibilityChanged(visible: Boolean)

    fun onTotalPriceChanged(price: Double)

    fun getPricing(): SellingPricing

    fun isBiddingEnabled(): Boolean

    fun isNonBiddingEnabled(): Boolean

    fun getSellerNote(): String

    fun onBack()
}
