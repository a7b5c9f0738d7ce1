package app.auction.bid

import app.like.CurrencyFormatter
import kotlin.math.roundToInt
import util.toCent
import util.toDoubleSafely

object BidPriceCalculator {

    /**
     * Rounds [inputBidPriceCent] to the nearest grid point reachable from [validBidPriceCent]
     * by whole [bidPriceStepCent] increments, capped at the maximum price. Returns
     * [validBidPriceCent] when [inputBidPriceCent] is not above it, when the step is not positive,
     * or when the result would exceed the maximum price.
     */
    fun snapToStepGrid(inputBidPriceCent: Long, validBidPriceCent: Long, bidPriceStepCent: Long): Long {
        if (inputBidPriceCent <= validBidPriceCent) return validBidPriceCent
        if (bidPriceStepCent <= 0L) return validBidPriceCent
        val diff = inputBidPriceCent - validBidPriceCent
        // Nearest whole step count; e.g. valid 1000, step 500, input 1800: diff 800, 1.6 rounds to
        // 2, giving 2000.
        var k = (diff.toDouble() / bidPriceStepCent).roundToInt()
        // Largest step count that keeps the candidate at or below the maximum price, so rounding
        // up never passes it.
        val maxKGross = (999999999.99.toCent() - validBidPriceCent) / bidPriceStepCent
        if (k > maxKGross) {
            k = maxKGross.toInt()
        }
        val candidate = validBidPriceCent + k * bidPriceStepCent
        // Above the maximum price: fall back to the given valid price.
        return if (candidate <= 999999999.99.toCent()) candidate else validBidPriceCent
    }

    /**
     * @param startingPrice Starting price, used when there is no positive [maxBidPrice].
     */
    fun validateBidPrice(
        maxBidPrice: Double?,
        startingPrice: Double,
        inputBidPrice: Double?,
        bidPriceStep: Double,
    ): AuctionBidPriceValidResult {
        // A max bid of zero or below counts as no max bid, so the starting price applies.
        val isNextBidPriceMaxAvailable = maxBidPrice != null && !(maxBidPrice <= 0.0)

        val minimumPrice = if (isNextBidPriceMaxAvailable) maxBidPrice!! else startingPrice

        // A null input becomes 0, which falls below the minimum next bid and is replaced by it.
        var inputPrice = inputBidPrice?.toCent() ?: 0L

        val minimumPriceCent = minimumPrice.toCent()
        val bidPriceStepCent = bidPriceStep.toCent()
        // With a max bid, the next bid must exceed it by one step; without one, the starting price
        // itself is accepted.
        val nextBidWithMinimum = if (isNextBidPriceMaxAvailable) minimumPriceCent + bidPriceStepCent else startingPrice.toCent()
        // Anchored at minimumPriceCent, this lies on the same grid as nextBidWithMinimum, because
        // the two differ by zero or exactly one step.
        val offsetFromMinimum = inputPrice - minimumPriceCent
        inputPrice = when {
            // Below the minimum next bid (max bid + step when a max bid exists, else the starting price)
            inputPrice < nextBidWithMinimum -> nextBidWithMinimum
            // Negative input
            inputPrice < 0.0.toCent() -> nextBidWithMinimum
            // Non-positive step
            bidPriceStepCent <= 0L -> nextBidWithMinimum
            // On the step grid and within the maximum price → keep
            offsetFromMinimum % bidPriceStepCent == 0L && inputPrice <= 999999999.99.toCent() -> inputPrice
            // Otherwise snap to bid-price grid anchored at nextBidWithMinimum
            else -> snapToStepGrid(inputPrice, nextBidWithMinimum, bidPriceStepCent)
        }

        // Decreasing is possible above the minimum next bid; increasing while one more step stays below the maximum price.
        val canDecrease = inputPrice > nextBidWithMinimum
        val canIncrease = bidPriceStepCent + inputPrice < 999999999.99.toCent()

        // Round-trips through the formatted currency text; the !! throws if that text does not
        // parse back.
        val nextPriceDouble = CurrencyFormatter.formatCents(inputPrice).toDoubleSafely()!!

        return AuctionBidPriceValidResult(
            nextBidPrice = nextPriceDouble,
            bidPriceCanDecrease = canDecrease,
            bidPriceCanIncrease = canIncrease
        )
    }
}
