package marketapi

import app.market.request.SellingFeeRequest

/**
 * The fee of the selling panel's items at their prices (`/api/market/batch/fee`), sent as
 * [SellingFeeRequest] sends it, for new listings without coupons. With [cache] an answer to the same
 * prices is reused for [CACHE_MILLIS].
 */
class NonBiddingFeeRequest(items: List<Item>, val isNonBiddingEnabled: Boolean, private val cache: Boolean) :
    SellingFeeRequest(items.map { SellingFeeRequestItem(it.price, it.goodsId, it.assetId, null) }, changePrice = false, checkPrice = false) {

    /** One item of the panel: its [position] in the list, what it is and the [price] it is listed at. */
    data class Item(val position: Int, val goodsId: String, val assetId: String, val price: Double)

    override val cacheMaxAgeMillis: Long
        get() = if (cache) CACHE_MILLIS else 0L

    companion object {
        const val CACHE_MILLIS = 10_000L
    }
}
