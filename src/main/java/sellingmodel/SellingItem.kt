package sellingmodel

import app.sell2.ListingPreviewState
import app.sell2.SellingGoods
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.MarketGoodsBasicInfo
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.sell.SellingItemGroupData
import util.toCents
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * One item of the selling panel (SellingActivity's list): what the preview says of it ([info], also
 * read as [data], [detail] and [details]) and what the user enters for it (price, description,
 * fee-discount coupon). The list's stacked rows are copies of their first item ([copy]) that stand
 * for [stackCount] items.
 */
class SellingItem(val info: SellingItemInfo, var position: Int, val isPriceChange: Boolean, var feeDiscountCouponId: String? = null) {

    val data: SellingItemInfo get() = info

    fun detail(): SellingItemInfo = info

    fun details(): SellingItemInfo = info

    /** The price entered, in yuan; 0.0 for none. It is kept as [SellingItemInfo.priceText]. */
    var price: Double
        get() = info.priceText.toDoubleOrNull() ?: 0.0
        @JvmName("assignPrice") set(value) {
            info.priceText = if (value <= 0.0) "" else BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString()
        }

    fun price(): Double = price

    fun setPrice(price: Double) {
        this.price = price
    }

    fun priceCents(): Long = price.toCents()

    /** The seller's note shown with the listing. */
    var description: String = ""

    fun remark(): String = description

    fun setRemark(remark: String) {
        description = remark
    }

    /** The price the entered one is compared with, shown beside the field while they differ. */
    var diffPrice: String? = null

    /** 0: the price can be edited; 1: it shows a text of the screen's; 2: it shows [price] read-only. */
    var editState: Int = 0

    /** The fee-discount coupon this item is sold with. */
    fun couponId(): String? = feeDiscountCouponId

    fun feeDiscount(): String? = feeDiscountCouponId

    fun setFeeDiscount(couponId: String?) {
        feeDiscountCouponId = couponId
    }

    fun feeDiscountKey(): String = feeDiscountCouponId ?: ""

    /** The item can't be traded yet (it is listed after the others, under their header). */
    fun isLocked(): Boolean = info.assetInfo.isTradeLocked

    private var groupKey: String? = null

    private var stackCount = 1

    /** Identical items share this key: they stack into one row. */
    fun stackKey(): String = groupKey ?: info.stackKey

    fun duplicateKey(): String = stackKey()

    fun setGroupKey(key: String) {
        groupKey = key
    }

    fun stackCount(): Int = stackCount

    fun setStackCount(count: Int) {
        stackCount = count
    }

    /** A stacked row that stands for several items. */
    val isGroup: Boolean get() = groupKey != null && stackCount > 1

    val groupCount: Int get() = stackCount

    /** The states of the row: of the group, for a stacked row. */
    val groupStates: List<String> get() = info.states

    var isUnderReview: Boolean = false
        private set

    fun setReviewing(reviewing: Boolean) {
        isUnderReview = reviewing
    }

    fun setReviewDetail(detail: String?) {
        info.reviewDetail = detail
    }

    /** 0 before the market answered, then 1 for an item it refused and 2 for one it took. */
    private var errorState = 0

    fun errorState(): Int = errorState

    fun setErrorState(state: Int) {
        errorState = state
    }

    /** Per-item bargain setting: whether bargains are taken ([customSetting]) and from which price ([customValue]). */
    fun customSetting(): Boolean? = info.bargainEnabled

    fun setCustomSetting(enabled: Boolean?) {
        info.bargainEnabled = enabled
    }

    fun customValue(): String? = info.bargainMinPrice

    fun setCustomValue(minPrice: String?) {
        info.bargainMinPrice = minPrice
    }

    /** Drops what a stacking made of the item (its group and count); the entered values stay. */
    fun resetInput() {
        groupKey = null
        stackCount = 1
        isUnderReview = false
    }

    fun copy(): SellingItem = SellingItem(info.copy(), position, isPriceChange, feeDiscountCouponId).also {
        it.description = description
        it.diffPrice = diffPrice
        it.editState = editState
        it.errorState = errorState
        it.groupKey = groupKey
        it.stackCount = stackCount
        it.isUnderReview = isUnderReview
    }

    companion object {
        /** The item of the router's selling data at [position] of the list. */
        fun from(item: app.sell2.SellingItem, position: Int, isPriceChange: Boolean): SellingItem {
            val source = item.goodsInfo
            val preview = source.previewInfo
            val info = SellingItemInfo(
                source = source,
                goods = SellingItemGoods(source.goods, source.sellOrder?.price, preview?.stateText, null),
                lowestPrice = (preview?.sellMinPrice ?: source.goods.sellMinPrice).ifBlank { "0" },
                reviewState = ListingPreviewState.values().firstOrNull { it.name.equals(preview?.state, ignoreCase = true) },
                states = listOfNotNull(preview?.state),
                groupData = preview?.groupKeyData,
                stackKey = preview?.groupKey?.takeIf { it.isNotBlank() } ?: source.goods.id,
                bargainEnabled = source.sellOrder?.allowBargain,
                bargainMinPrice = preview?.reservePrice,
                priceText = item.price ?: "",
            )
            return SellingItem(info, position, isPriceChange, item.couponId ?: info.feeDiscountCouponInfo?.id)
        }
    }
}

/** What the preview says of a [SellingItem]; [source] is the router's item it was made from. */
data class SellingItemInfo(
    val source: SellingGoods,
    val goods: SellingItemGoods,
    val lowestPrice: String,
    val reviewState: ListingPreviewState?,
    val states: List<String>,
    val groupData: SellingItemGroupData?,
    val stackKey: String,
    var bargainEnabled: Boolean?,
    var bargainMinPrice: String?,
    var priceText: String,
    var bargainNote: String? = null,
    var reviewDetail: String? = null,
    var sortPriority: Int = 0,
) {
    val assetInfo: AssetInfo get() = source.asset

    val sellOrder: SellOrder? get() = source.sellOrder

    /** The coupon the asset or its sell order already carries. */
    val feeDiscountCouponInfo: FeeDiscountCouponInfo?
        get() = assetInfo.couponId?.takeIf { it.isNotBlank() }?.let(::FeeDiscountCouponInfo) ?: sellOrder?.feeDiscountCouponInfo

    fun sellOrder(): SellOrder? = sellOrder

    fun asset(): AssetInfo = assetInfo

    fun goodsInfo(): SellingItemGoods = goods

    fun feeDiscountCoupon(): FeeDiscountCouponInfo? = feeDiscountCouponInfo

    fun sortPriority(): Int = sortPriority

    fun priceText(): String = priceText

    fun previewState(): ListingPreviewState? = reviewState

    fun reviewDetail(): String? = reviewDetail

    fun setReservePrice(price: String?) {
        bargainMinPrice = price
    }

    fun setAllowBargain(allow: Boolean?) {
        bargainEnabled = allow
    }
}

/** The goods of a [SellingItem]: the market's goods ([market]), its order's current price and the preview's state text. */
class SellingItemGoods(val market: MarketGoods, val currentPrice: String?, val statusText: String?, val tagStyle: String?) {
    val goodsInfo: MarketGoodsBasicInfo get() = market.goodsInfo
    val appId: String get() = market.appId
    val name: String get() = market.name
    val id: String get() = market.id
    val goodsId: String get() = market.id
    /** Whose goods they are: the user's. */
    val sourceId: String? get() = market.ownerId
    val allowBargain: Boolean? get() = market.canBargain
    val tags: Map<String, GoodsTag> get() = market.goodsInfo.info.tags

    fun allowBargain(): Boolean? = allowBargain

    fun referencePrice(): String? = market.sellRefPrice
}

/** A fee-discount coupon as an item or sell order names it. */
class FeeDiscountCouponInfo(val id: String) {
    fun id(): String = id

    fun couponId(): String = id
}

fun SellOrder.id(): String = id

/** The price the order had before its latest change. */
val SellOrder.previousPrice: String? get() = originalPrice

val SellOrder.feeDiscountCouponInfo: FeeDiscountCouponInfo?
    get() = couponInfos?.firstNotNullOfOrNull { (it["id"] as? String)?.takeIf { id -> id.isNotBlank() } }?.let(::FeeDiscountCouponInfo)

fun SellOrder.feeDiscount(): String? = feeDiscountCouponInfo?.id

/** A locked item keeps the coupon its order carries as well. */
fun SellOrder.lockedFeeDiscount(): String? = feeDiscount()

fun AssetInfo.assetId(): String = assetId

fun AssetInfo.sortKey(): String = paintWear ?: assetId
