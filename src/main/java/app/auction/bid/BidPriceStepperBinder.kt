/*
 * Binds the minus and plus buttons of a bid price stepper. At bind time it validates the price
 * held by the render contract, applies the result and sets both buttons' enabled state. Each click
 * moves the price by one bidPriceStep, validates it again with
 * BidPriceCalculator.validateBidPrice, passes the result to applyValidity, and sets both buttons
 * from the new result. The price is read from currentBidPrice on every click and is never kept as
 * a copy here.
 */
package app.auction.bid

import android.view.View
import app.util.setSafeOnClickListener

object BidPriceStepperBinder{

    /**
     * Each stepper button moves the current bid price by bidPriceStep and re-validates it.
     */
    fun bind(
        maxBidPrice: Double?,
        startingPrice: Double,
        bidPriceStep: Double,
        auctionBidPriceSubtraction: View,
        auctionBidPriceAdd: View,
        bidPriceRenderContract: BidPriceRenderContract,
    ) {
        val bidPrice = bidPriceRenderContract.currentBidPrice
        val currentBidResult = BidPriceCalculator.validateBidPrice(maxBidPrice, startingPrice, bidPrice, bidPriceStep)
        bidPriceRenderContract.applyValidity(currentBidResult)

        auctionBidPriceSubtraction.setSafeOnClickListener {
            // A null current price stays null and is validated as null. For example, 100.0 with a
            // step of 5.0 is validated as 95.0.
            val bidPrice = bidPriceRenderContract.currentBidPrice?.minus(bidPriceStep)
            val bidResult = BidPriceCalculator.validateBidPrice(maxBidPrice, startingPrice, bidPrice, bidPriceStep)
            bidPriceRenderContract.applyValidity(bidResult)
            auctionBidPriceSubtraction.isEnabled = bidResult.bidPriceCanDecrease
            auctionBidPriceAdd.isEnabled = bidResult.bidPriceCanIncrease
        }
        // Enabled state is set here from the price at bind time, and again by the click handlers
        // from each new result.
        auctionBidPriceSubtraction.isEnabled = currentBidResult.bidPriceCanDecrease

        auctionBidPriceAdd.setSafeOnClickListener {
            val bidPrice = bidPriceRenderContract.currentBidPrice?.plus(bidPriceStep)
            val bidResult = BidPriceCalculator.validateBidPrice(maxBidPrice, startingPrice, bidPrice, bidPriceStep)
            bidPriceRenderContract.applyValidity(bidResult)
            auctionBidPriceSubtraction.isEnabled = bidResult.bidPriceCanDecrease
            auctionBidPriceAdd.isEnabled = bidResult.bidPriceCanIncrease
        }
        auctionBidPriceAdd.isEnabled = currentBidResult.bidPriceCanIncrease
    }

    /**
     * Holds the stepper's price. currentBidPrice is read at bind time and on every click, and
     * applyValidity receives every validation result.
     */
    interface BidPriceRenderContract {
        val currentBidPrice: Double?
        fun applyValidity(auctionBidPriceValidResult: AuctionBidPriceValidResult)
    }
}
