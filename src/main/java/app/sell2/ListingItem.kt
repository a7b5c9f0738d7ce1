package app.sell2

import app.listing.router.ListingCreationRouter
import com.netease.buff.R
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.FeeDiscountCouponInfo
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.sell.SellPreviewInfo
import com.netease.buff.market.model.sell.SellingItemGroupData
import util.DimensionUtils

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
    /** What the goods' group shares (its name, notice and unlock style), when the preview gave it. */
    val groupData: SellingItemGroupData? = null,
) {
    fun goods(): MarketGoods? = goods

    fun sellOrder(): SellOrder? = sellOrder

    companion object {
        fun from(info: SellPreviewInfo, sellOrderId: String?): ListingGoods =
            ListingGoods(info.goodsInfo, info.groupKey, info.sellOrder, sellOrderId, info.groupKeyData)
    }
}

/**
 * The asset side of an item on the listing screen. [isNewListing] tells the goods is new on the
 * market: it has no sell orders to compare with, only a reference price.
 */
class ListingAsset(val assetInfo: AssetInfo?, val game: String?, val isSellable: Boolean, val isRentable: Boolean, val isNewListing: Boolean = false) {
    fun assetId(): String = assetInfo?.assetId ?: ""

    fun game(): String? = game

    /** Items of the same goods keep the server's order of their assets. */
    fun sortKey(): String = assetId()

    companion object {
        fun from(info: SellPreviewInfo): ListingAsset = ListingAsset(info.assetInfo, info.goodsInfo?.game, info.isSellable, info.isRentable, info.isNewListing)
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

    /**
     * The fee-discount coupon this item's new pick takes from another order of the same batch,
     * which must then be sent first; null when it takes none. Set where the coupon is picked.
     */
    private var requiredCouponId: String? = null

    fun requiredCouponId(): String? = requiredCouponId

    fun setRequiredCouponId(couponId: String?) {
        requiredCouponId = couponId
    }

    /** The price in cents. */
    fun priceCents(): Long = DimensionUtils.toCents(price())

    /** The fee the market takes of the price, as the fee preview gave it; null until then. */
    private var feeText: String? = null

    fun feeText(): String? = feeText

    fun setFeeText(fee: String?) {
        feeText = fee
    }

    /** Whether buyers may bargain on the order; null leaves the order's setting. */
    private var allowBargain: Boolean? = null

    fun allowBargain(): Boolean? = allowBargain

    fun setAllowBargain(allow: Boolean?) {
        allowBargain = allow
    }

    /** The lowest bargain price the seller accepts; null when none was set. */
    private var bargainReservePrice: String? = reservePriceText

    fun reservePrice(): String? = bargainReservePrice

    fun setReservePrice(price: String?) {
        bargainReservePrice = price
    }

    /** Items of higher priority are listed first in a stack; all start at 0. */
    private var priority: Int = 0

    fun priority(): Int = priority

    fun setPriority(value: Int) {
        priority = value
    }

    /** A copy to edit apart from this one. */
    fun copy(): ListingPrice = ListingPrice(priceText, referencePrice, reservePriceText, minReservePrice, game, steamId, feeDiscountCouponId).also {
        it.feeText = feeText
        it.allowBargain = allowBargain
        it.bargainReservePrice = bargainReservePrice
        it.priority = priority
        it.requiredCouponId = requiredCouponId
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
 * The rent side of an item on the listing screen: what the seller typed ([input]) and the values
 * that passed the checks (null until checked, or when out of range). [maxPrice] is the longest
 * rent, in days.
 */
class ListingRentPrice(private val input: Input) {

    /** What the seller typed, with the ranges each value must lie in. */
    class Input(
        var reservePriceText: String?,
        var rentPriceText: String?,
        var maxPrice: Int?,
        val reservePriceMin: Double? = MIN_PRICE,
        val reservePriceMax: Double? = MAX_PRICE,
        val rentPriceMin: Double? = MIN_PRICE,
        val rentPriceMax: Double? = MAX_PRICE,
        val maxPriceLower: Int = 1,
        val maxPriceUpper: Int = MAX_DAYS,
    ) {
        fun reservePriceText(): String? = reservePriceText
        fun rentPriceText(): String? = rentPriceText
        fun maxPrice(): Int? = maxPrice
        fun reservePriceMin(): Double? = reservePriceMin
        fun reservePriceMax(): Double? = reservePriceMax
        fun rentPriceMin(): Double? = rentPriceMin
        fun rentPriceMax(): Double? = rentPriceMax
        fun maxPriceLower(): Int = maxPriceLower
        fun maxPriceUpper(): Int = maxPriceUpper

        fun copy(): Input = Input(reservePriceText, rentPriceText, maxPrice, reservePriceMin, reservePriceMax, rentPriceMin, rentPriceMax, maxPriceLower, maxPriceUpper)
    }

    private var reservePrice: Double? = null
    private var rentPrice: Double? = null
    private var maxPrice: Int? = null
    private var feeText: String? = null

    fun input(): Input = input
    fun reservePrice(): Double? = reservePrice
    fun setReservePrice(price: Double?) { reservePrice = price }
    fun rentPrice(): Double? = rentPrice
    fun setRentPrice(price: Double?) { rentPrice = price }
    fun maxPrice(): Int? = maxPrice
    fun setMaxPrice(days: Int?) { maxPrice = days }
    fun feeText(): String? = feeText
    fun setFeeText(fee: String?) { feeText = fee }

    /** The deposit as typed, as the list step's rows read and write it. */
    val deposit: Double? get() = input.reservePriceText?.toDoubleOrNull()
    fun setDeposit(price: Double?) { input.reservePriceText = price?.toString() }

    /** The daily price as typed. */
    val unitPrice: Double? get() = input.rentPriceText?.toDoubleOrNull()
    fun setUnitPrice(price: Double?) { input.rentPriceText = price?.toString() }

    /** The longest rent as typed, in days. */
    val days: Int? get() = input.maxPrice
    fun setDays(value: Int?) { input.maxPrice = value }

    /** The ranges the typed values must lie in. */
    val range: Range get() = Range(input.reservePriceMin, input.reservePriceMax, input.rentPriceMin, input.rentPriceMax, input.maxPriceLower, input.maxPriceUpper)

    /** [min]..[max] for the deposit, [minUnit]..[maxUnit] for the daily price, [minDays]..[maxDays] for the days. */
    class Range(val min: Double?, val max: Double?, val minUnit: Double?, val maxUnit: Double?, val minDays: Int, val maxDays: Int)

    /** A copy to edit apart from this one. */
    fun copy(): ListingRentPrice = ListingRentPrice(input.copy()).also {
        it.reservePrice = reservePrice
        it.rentPrice = rentPrice
        it.maxPrice = maxPrice
        it.feeText = feeText
    }

    companion object {
        const val MIN_PRICE = 0.01
        const val MAX_PRICE = 999999999.99
        const val MAX_DAYS = 365

        /** Starts from the rent order of the order being repriced, if any: its deposit, daily price and days. */
        fun from(sellOrder: SellOrder?): ListingRentPrice {
            val rentOrder = sellOrder?.rentOrder
            return ListingRentPrice(Input(rentOrder?.deposit, rentOrder?.unitPrice, rentOrder?.maxDays))
        }
    }
}

/**
 * One item on the listing screen: [orderInfo] (goods, asset and the order being repriced),
 * [sellPricing] and the page ([mode]) it is listed on; [saleType] tells whether it is sold, rented
 * out or both.
 */
class ListingItem(
    private val orderInfo: OrderInfo,
    private val sellPricing: ListingPrice,
    val mode: ListingCreationRouter.ListingType,
) {
    /** [id] orders rent items of a price change (higher first). */
    enum class Mode(val id: String) { SELL("1"), RENT("2") }

    /** How the item is listed: sold, rented out, or rented out while also on sale. */
    enum class SaleType { SELL, RENT, SELL_AND_RENT }

    /** Items of the rent pages are rented out; the rows of a new rent listing may add a sale. */
    private var saleTypeValue: SaleType = if (mode.isRentMode) SaleType.RENT else SaleType.SELL

    val saleType: SaleType get() = saleTypeValue

    fun setSaleType(type: SaleType) {
        saleTypeValue = type
    }

    /**
     * What is listed: the goods and the asset. [state] is the preview's state of the item and
     * [reviewMessage] the market's note on a listing under review.
     */
    class OrderInfo(val goodsInfo: ListingGoods, val assetInfo: ListingAsset, val state: ListingPreviewState? = null, val reviewMessage: String? = null) {
        fun goods(): ListingGoods = goodsInfo

        fun asset(): ListingAsset = assetInfo

        fun sellOrder(): SellOrder? = goodsInfo.sellOrder

        fun state(): ListingPreviewState? = state

        fun reviewMessage(): String? = reviewMessage

        fun copy(): OrderInfo = OrderInfo(goodsInfo, assetInfo, state, reviewMessage)
    }

    /** The rent side; it starts from the rent order of the order being repriced. */
    private var rentPricing: ListingRentPrice = ListingRentPrice.from(orderInfo.sellOrder())

    fun rentPricing(): ListingRentPrice = rentPricing

    /** 0 before a submission; after one, 1 when the market refused the item and 2 when not. */
    private var errorState: Int = 0

    fun errorState(): Int = errorState

    fun setErrorState(state: Int) {
        errorState = state
    }

    /** Whether the item's listing waits for the market's review; it can't be changed then. */
    private var reviewing: Boolean = orderInfo.state == ListingPreviewState.LISTING_REVIEWING

    fun isReviewing(): Boolean = reviewing

    fun setReviewing(value: Boolean) {
        reviewing = value
    }

    private var reviewMessage: String? = orderInfo.reviewMessage

    fun reviewMessage(): String? = reviewMessage

    fun setReviewMessage(message: String?) {
        reviewMessage = message
    }

    /** How many items a stacked entry stands for; 1 for a single item. */
    private var stackCount: Int = 1

    fun stackCount(): Int = stackCount

    fun setStackCount(count: Int) {
        stackCount = count
    }

    /** The note of the order, as shown on a stacked entry; null when the stack's notes differ. */
    private var orderNote: String? = orderInfo.sellOrder()?.userDescription

    fun orderNote(): String? = orderNote

    fun setOrderNote(note: String?) {
        orderNote = note
    }

    /** The rent order's daily price, deposit and longest rent, as a stacked entry shows them; null when they differ. */
    private var rentPriceText: String? = orderInfo.sellOrder()?.rentOrder?.unitPrice
    private var depositText: String? = orderInfo.sellOrder()?.rentOrder?.deposit
    private var maxRentDays: Int? = orderInfo.sellOrder()?.rentOrder?.maxDays

    fun rentPriceText(): String? = rentPriceText

    fun setRentPriceText(text: String?) {
        rentPriceText = text
    }

    fun depositText(): String? = depositText

    fun setDepositText(text: String?) {
        depositText = text
    }

    fun maxRentDays(): Int? = maxRentDays

    fun setMaxRentDays(days: Int?) {
        maxRentDays = days
    }

    /** The item counts in the value summary: it has a price above zero. */
    fun isValid(): Boolean = sellPricing.price() > 0.0

    /** The item counts in the profit summary: the market's fee for it is known. */
    fun isFlagged(): Boolean = !sellPricing.feeText().isNullOrBlank()

    /** A note goes with sell orders only. */
    fun isRemarkEnabled(): Boolean = isSellEnabled()

    /** The asset is locked in a trade: the preview gave no asset info for it. */
    fun isLocked(): Boolean = orderInfo.assetInfo.assetInfo == null

    fun isSellEnabled(): Boolean = saleTypeValue != SaleType.RENT

    fun isRentEnabled(): Boolean = saleTypeValue != SaleType.SELL

    /**
     * A bargain setting applies to an item sold (not under review) whose price is at least the
     * screen's [reservePrice].
     */
    fun canApplyBargain(reservePrice: Double): Boolean =
        isSellEnabled() && !isReviewing() && sellPricing.price() >= reservePrice

    /**
     * Takes the prices and notes edited on the stacked entry [other]; [single] tells the stack
     * holds just this item, which then also takes the entry's coupon.
     */
    fun syncFrom(other: ListingItem, single: Boolean) {
        sellPricing.priceText = other.sellPricing.priceText
        sellPricing.setAllowBargain(other.sellPricing.allowBargain())
        sellPricing.setReservePrice(other.sellPricing.reservePrice())
        if (single) {
            sellPricing.setFeeDiscountCouponId(other.sellPricing.feeDiscountCouponId())
        }
        rentPricing = other.rentPricing.copy()
        saleTypeValue = other.saleTypeValue
        other.orderNote?.let { orderNote = it }
    }

    /** A copy of this item with the given parts (a stacked entry is built from copies). */
    fun copy(sellPricing: ListingPrice, rentPricing: ListingRentPrice, orderInfo: OrderInfo): ListingItem =
        ListingItem(orderInfo, sellPricing, mode).also {
            it.saleTypeValue = saleTypeValue
            it.rentPricing = rentPricing
            it.errorState = errorState
            it.reviewing = reviewing
            it.reviewMessage = reviewMessage
            it.stackCount = stackCount
            it.orderNote = orderNote
            it.rentPriceText = rentPriceText
            it.depositText = depositText
            it.maxRentDays = maxRentDays
        }

    fun orderInfo(): OrderInfo = orderInfo

    fun sellPricing(): ListingPrice = sellPricing

    /** A rented-out item (also when it is on sale too) counts as [Mode.RENT]. */
    fun mode(): Mode = if (saleTypeValue == SaleType.SELL) Mode.SELL else Mode.RENT

    fun setMode(mode: Mode) {
        saleTypeValue = if (mode == Mode.SELL) SaleType.SELL else SaleType.RENT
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

    // What the rows of the list step (app.listing.sell.ListingAdapter and its holder) read.

    /** How many items a stacked entry stands for (the same as [stackCount]). */
    fun count(): Int = stackCount

    fun setCount(count: Int) {
        stackCount = count
    }

    /** Items of the same stack key are stacked into one entry. */
    fun stackKey(): String = groupKey()

    fun detail(): Detail = Detail()

    /** The asset and the sell price of the item. */
    inner class Detail {
        fun asset(): ListingAsset = orderInfo.asset()

        fun pricing(): ListingPrice = sellPricing
    }

    /**
     * Whether the item can be listed as entered, and the message to show when not: a sold item
     * needs a price above zero, a rented one its deposit, daily price and days in their ranges.
     */
    fun validate(): Pair<Boolean, Int?> {
        if (isSellEnabled() && sellPricing.priceCents() <= 0L) {
            return false to R.string.selling_price_invalid
        }
        if (isRentEnabled()) {
            val range = rentPricing.range
            val deposit = rentPricing.deposit
            val unitPrice = rentPricing.unitPrice
            val days = rentPricing.days
            if (deposit == null || unitPrice == null || days == null) {
                return false to R.string.selling_price_invalid
            }
            if (range.min != null && range.max != null && deposit !in range.min..range.max ||
                range.minUnit != null && range.maxUnit != null && unitPrice !in range.minUnit..range.maxUnit ||
                days !in range.minDays..range.maxDays) {
                return false to null
            }
        }
        return true to null
    }

    @get:JvmName("uniqueIdValue")
    val uniqueId: String get() = getUniqueId()

    /** A stacked entry of several items. */
    val isGroupStack: Boolean get() = stackCount > 1

    /** Whether an item of the stacked entry is under review (the view model marks the entry). */
    val hasRentDays: Boolean get() = reviewing

    /** The name a stacked entry shows: its group's, else the goods'. */
    val stackName: String get() = orderInfo.goodsInfo.groupData?.name ?: data.name

    /** The argument of the stacked entry's title: how many items it holds. */
    val rentTitleArg: String get() = stackCount.toString()

    val isNewListing: Boolean get() = orderInfo.assetInfo.isNewListing

    val hasSellPrice: Boolean get() = isSellEnabled()

    val hasRent: Boolean get() = isRentEnabled()

    /** The order's note, as the row shows and edits it. */
    val description: String get() = orderNote ?: ""

    fun setDescription(description: String) {
        orderNote = description
    }

    /** The prices of the order being repriced, which the row shows struck through beside the new ones. */
    val originPrice: String? get() = orderInfo.sellOrder()?.price
    val originDeposit: String? get() = orderInfo.sellOrder()?.rentOrder?.deposit
    val originUnitPrice: String? get() = orderInfo.sellOrder()?.rentOrder?.unitPrice
    val originDays: Int? get() = orderInfo.sellOrder()?.rentOrder?.maxDays

    /** The rent side, as the rows read and write it. */
    val rentInfo: ListingRentPrice get() = rentPricing

    val prices: Prices get() = Prices()

    val data: Data get() = Data()

    /** The sell price as the rows read and write it. */
    inner class Prices {
        val sellPrice: Double get() = sellPricing.price()

        fun setSellPrice(price: Double) {
            sellPricing.setPrice(price)
        }

        /** The fee-discount coupon picked for the item. */
        val sellInfoId: String? get() = sellPricing.feeDiscountCouponId

        val sellInfo: OrderPrices get() = OrderPrices()
    }

    /**
     * The order's side of the price: its fee-discount coupon, its bargain settings (whether buyers
     * may bargain, the price under which offers are refused and the lowest one allowed) and its
     * price (the reference price for a new listing).
     */
    inner class OrderPrices {
        val feeDiscountCoupon: FeeDiscountCouponInfo? get() = orderInfo.sellOrder()?.getFeeDiscountCouponInfo()
        val supportBargain: Boolean? get() = sellPricing.allowBargain() ?: orderInfo.sellOrder()?.allowBargain
        val bargainThreshold: String? get() = sellPricing.reservePrice()
        val bargainReplies: String? get() = sellPricing.minReservePrice
        val price: String get() = orderInfo.sellOrder()?.price ?: sellPricing.referencePrice
    }

    /** The goods, asset and order of the item, as the rows read them. */
    inner class Data {
        val previewState: ListingPreviewState? get() = orderInfo.state
        val isRentEnabled: Boolean get() = orderInfo.assetInfo.isRentable
        val sellOrder: SellOrder? get() = orderInfo.sellOrder()
        val assetInfo: AssetInfo get() = checkNotNull(orderInfo.assetInfo.assetInfo) { "lack of assetInfo" }
        val goods: MarketGoods get() = checkNotNull(orderInfo.goodsInfo.goods) { "lack of goods" }
        val name: String get() = goods.name
        val groupData: SellingItemGroupData? get() = orderInfo.goodsInfo.groupData
    }

    companion object {
        /**
         * Rent listings (new or repriced) are made in [Mode.RENT], all others in [Mode.SELL].
         * [status] is the preview's listing state of the item, when it gave one.
         */
        fun create(
            goods: ListingGoods,
            asset: ListingAsset,
            price: ListingPrice,
            type: ListingCreationRouter.ListingType,
            status: ListingPreviewStatus? = null,
        ): ListingItem {
            return ListingItem(OrderInfo(goods, asset, status?.state, status?.stateText), price, type)
        }
    }
}
