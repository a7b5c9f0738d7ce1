package auction

import app.like.CurrencyFormatter
import app.paging.UniqueIdProvider
import app.sell2.InventoryItem
import util.DimensionUtils
import util.SpannableExtensions
import com.netease.buff.core.model.config.AuctionConfig
import ui.dialog.ServerClock

data class AuctionListingItem(
    val sellingItem: InventoryItem,
    val inputData: AuctionListingInputData
) : UniqueIdProvider {

    override val uniqueId: String
        get() = sellingItem.uniqueId

    // Absolute closing time in seconds, fixed when the item is created
    private val closingTimeSec: Long? = sellingItem.auctionPreviewInfo?.closingTime?.let { ServerClock.currentTimeMillis() / 1000 + it }

    val closingTime: Long?
        get() = closingTimeSec

    /**
     * Every preview getter uses !!, so it throws when sellingItem has no auctionPreviewInfo.
     */
    val minPrice: Double
        get() = sellingItem.auctionPreviewInfo!!.minPrice

    /**
     * A starting price above the server minimum raises the bid floor, and null counts as 0. For
     * example, minBid 10 and startingPrice 12 give 12.
     */
    val minBid: Double
        get() = maxOf(sellingItem.auctionPreviewInfo!!.minBid, inputData.startingPrice ?: 0.0)

    /**
     * Counts down from the fixed closing time. It turns negative once that time has passed and is
     * null without preview info.
     */
    val remainingSeconds: Long?
        get() = closingTimeSec?.minus(ServerClock.currentTimeMillis() / 1000)

    val serverTime: Long
        get() = sellingItem.auctionPreviewInfo!!.serverTime

    /**
     * Uses 5% when the server sends no rate.
     */
    val feeRate: Double
        get() = sellingItem.auctionPreviewInfo!!.feeRate ?: 0.05

    val maxPrice: Double
        get() = sellingItem.auctionPreviewInfo!!.maxPrice

    val steamPrice: Double
        get() = sellingItem.auctionPreviewInfo!!.steamPrice

    val bidCount: Int
        get() = sellingItem.auctionPreviewInfo!!.bidCount

    val maxBidCount: Int
        get() = sellingItem.auctionPreviewInfo!!.maxBidCount

    val maxSellPrice: Double
        get() = sellingItem.auctionPreviewInfo!!.maxSellPrice

    val minSellPrice: Double
        get() = sellingItem.auctionPreviewInfo!!.minSellPrice

    // Fee on the buyout price, rounded and kept within steamPrice..maxPrice
    val buyoutPriceClamped: Double
        get() = (inputData.buyoutPrice ?: 0.0).let {
            if (it > 0) {
                // The !! relies on the formatted amount always parsing back to a number.
                val fee = SpannableExtensions.toDoubleOrNull(CurrencyFormatter.formatCents(DimensionUtils.roundToLong(it * feeRate)))!!
                fee.coerceAtLeast(steamPrice).coerceAtMost(maxPrice)
            } else {
                steamPrice
            }
        }

    val isBuyoutPriceValid: Boolean
        get() {
            val buyoutPrice = inputData.buyoutPrice ?: 0.0
            // A missing buyout is accepted unless the config requires one, and null counts as 0.
            if (AuctionConfig.buyoutPriceRequired || buyoutPrice > 0) {
                return buyoutPrice in minBid..minPrice
            }
            return true
        }

    val isStartingPriceValid: Boolean
        get() {
            val startingPrice = inputData.startingPrice ?: 0.0
            // A null starting price counts as 0, so it fails whenever minSellPrice is above 0.
            return startingPrice in minSellPrice..maxSellPrice
        }

}
