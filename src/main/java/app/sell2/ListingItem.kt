package app.sell2

import app.listing.router.ListingCreationRouter
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.sell.SellPreviewInfo

/**
 * The goods side of an item on the listing screen: the goods, the group it stacks in and the sell
 * order being repriced (null when a new listing is made).
 */
class ListingGoods(
    val goods: MarketGoods?,
    val groupKey: String,
    val sellOrder: SellOrder?,
    /** The order the screen was opened for, when it was opened for one order. */
    val sourceSellOrderId: String?,
) {
    fun goods(): MarketGoods? = goods

    fun sellOrder(): SellOrder? = sellOrder

    companion object {
        fun from(info: SellPreviewInfo, sellOrderId: String?): ListingGoods =
            ListingGoods(info.goodsInfo, info.groupKey, info.sellOrder, sellOrderId)
    }
}

/** The asset side of an item on the listing screen. */
class ListingAsset(val assetInfo: AssetInfo?, val game: String?, val isSellable: Boolean, val isRentable: Boolean) {
    fun assetId(): String = assetInfo?.assetId ?: ""

    fun game(): String? = game

    /** Items of the same goods keep the server's order of their assets. */
    fun sortKey(): String = assetId()

    companion object {
        fun from(info: SellPreviewInfo): ListingAsset = ListingAsset(info.assetInfo, info.goodsInfo?.game, info.isSellable, info.isRentable)
    }
}

/**
 * The prices of an item on the listing screen, as the preview proposes them.
 * [feeDiscountCouponId] is the fee-discount coupon applied to the sell price.
 */
class ListingPrice(
    var priceText: String,
    val referencePrice: String,
    val reservePriceText: String?,
    val minReservePrice: String?,
    val game: String,
    val steamId: String?,
    @set:JvmName("setFeeDiscountCouponIdValue") var feeDiscountCouponId: String?,
) {
    fun priceText(): String = priceText

    fun price(): Double = priceText.toDoubleOrNull() ?: 0.0

    fun setPrice(price: Double) {
        priceText = price.toString()
    }

    fun feeDiscountCouponId(): String? = feeDiscountCouponId

    fun setFeeDiscountCouponId(couponId: String?) {
        feeDiscountCouponId = couponId
    }

    companion object {
        /**
         * A new listing starts from the preview's price; a price change starts from the order's
         * price and keeps the coupon already on the order.
         */
        fun from(info: SellPreviewInfo, type: ListingCreationRouter.ListingType, game: String, steamId: String?): ListingPrice =
            ListingPrice(
                priceText = (if (type.isChangePrice) info.sellOrder?.price else null) ?: info.price ?: "",
                referencePrice = info.sellReferencePrice,
                reservePriceText = info.reservePrice,
                minReservePrice = info.minReservePrice,
                game = game,
                steamId = steamId,
                feeDiscountCouponId = if (type.isChangePrice) info.sellOrder?.getFeeDiscountCouponInfo()?.couponId else null,
            )
    }
}

/**
 * One item on the listing screen: [orderInfo] (goods, asset and the order being repriced),
 * [sellPricing] and the [mode] it is listed in.
 */
class ListingItem(
    private val orderInfo: OrderInfo,
    private val sellPricing: ListingPrice,
    private var mode: Mode,
) {
    enum class Mode { SELL, RENT }

    /** What is listed: the goods and the asset. */
    class OrderInfo(val goodsInfo: ListingGoods, val assetInfo: ListingAsset) {
        fun goods(): ListingGoods = goodsInfo

        fun asset(): ListingAsset = assetInfo

        fun sellOrder(): SellOrder? = goodsInfo.sellOrder
    }

    fun orderInfo(): OrderInfo = orderInfo

    fun sellPricing(): ListingPrice = sellPricing

    fun mode(): Mode = mode

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun groupKey(): String = orderInfo.goodsInfo.groupKey

    fun getUniqueId(): String = orderInfo.asset().assetId()

    /** The item as the market's goods pages see it; the preview gave it its goods and asset. */
    val listing: SellAsset
        get() {
            val goods = checkNotNull(orderInfo.goodsInfo.goods) { "lack of goods" }
            val asset = checkNotNull(orderInfo.assetInfo.assetInfo) { "lack of assetInfo" }
            return SellAsset(SellGoodsInfo(goods.id, goods.goods), asset, orderInfo.sellOrder())
        }

    val canRent: Boolean
        get() = orderInfo.assetInfo.isRentable

    /**
     * The asset as a new listing sends it (the fields of the preview's asset info) with the price
     * and the fee-discount coupon applied, if any.
     */
    fun toAssetMap(): Map<String, Any> {
        val goods = orderInfo.goodsInfo.goods
        val asset = orderInfo.assetInfo.assetInfo
        val map = mutableMapOf<String, Any>(
            "game" to (orderInfo.assetInfo.game ?: sellPricing.game),
            "goods_id" to (goods?.id ?: asset?.goodsId ?: ""),
            "contextid" to (asset?.contextId ?: ""),
            "assetid" to (asset?.assetId ?: ""),
            "classid" to (asset?.classId ?: ""),
            "instanceid" to (asset?.instanceId ?: ""),
            "market_hash_name" to (goods?.marketHashName ?: ""),
            "price" to sellPricing.priceText,
        )
        sellPricing.feeDiscountCouponId?.takeIf { it.isNotBlank() }?.let { map["fee_discount_coupon_id"] = it }
        return map
    }

    /**
     * The order as a price change sends it: the order's id and the new price. [withCoupon] adds the
     * fee-discount coupon applied, if any.
     */
    fun toRequestMap(withCoupon: Boolean): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            "sell_order_id" to (orderInfo.sellOrder()?.id ?: ""),
            "price" to sellPricing.priceText,
        )
        if (withCoupon) {
            sellPricing.feeDiscountCouponId?.takeIf { it.isNotBlank() }?.let { map["fee_discount_coupon_id"] = it }
        }
        return map
    }

    companion object {
        /** Rent listings (new or repriced) are made in [Mode.RENT], all others in [Mode.SELL]. */
        fun create(goods: ListingGoods, asset: ListingAsset, price: ListingPrice, type: ListingCreationRouter.ListingType): ListingItem {
            val mode = when (type) {
                ListingCreationRouter.ListingType.LISTING_RENT, ListingCreationRouter.ListingType.CHANGE_PRICE_RENT -> Mode.RENT
                else -> Mode.SELL
            }
            return ListingItem(OrderInfo(goods, asset), price, mode)
        }
    }
}
