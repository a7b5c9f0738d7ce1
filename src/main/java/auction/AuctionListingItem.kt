package auction

import app.like.CurrencyFormatter
import app.paging.UniqueIdProvider
import util.DimensionUtils
import com.netease.buff.core.model.config.AuctionConfig
import common.TimeUtils as ServerClock

data class AuctionListingItem(
    val sellingItem: AuctionSellingItem,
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
                val fee = CurrencyFormatter.formatCents(DimensionUtils.roundToLong(it * feeRate * 100)).toDoubleOrNull()!!
                fee.coerceAtLeast(steamPrice).coerceAtMost(maxPrice)
            } else {
                steamPrice
            }
        }

    val isBuyoutPriceValid: Boolean
        get() {
            val buyoutPrice = inputData.buyoutPrice ?: 0.0
            // A missing buyout is accepted unless the config requires one, and null counts as 0.
            if (AuctionConfig.isBuyoutPriceRequired || buyoutPrice > 0) {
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

    /** The deposit the seller pays: the fee on the buyout price (see [buyoutPriceClamped]). */
    val depositPrice: Double
        get() = buyoutPriceClamped

    /** The lowest buyout price accepted (see [isBuyoutPriceValid]). */
    val minBuyoutPrice: Double
        get() = minBid

    /** The highest buyout price accepted (see [isBuyoutPriceValid]). */
    val maxBuyoutPrice: Double
        get() = minPrice

    /** The server time of the preview, in ms: the closing times are counted from it. */
    val baseTimeMillis: Long
        get() = serverTime * 1000

    /** The asset's trade cooldown in seconds; null when it has none. */
    val coolDownTime: Long?
        get() = sellingItem.sellInfo.assetInfo.tradableCooldown?.toLongOrNull()

    val steamId: String?
        get() = sellingItem.steamId

    val assetKey: String
        get() = sellingItem.sellInfo.assetInfo.assetId

    val sellOrder: com.netease.buff.market.model.SellOrder?
        get() = sellingItem.sellOrder

}
