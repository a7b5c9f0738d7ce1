package com.netease.buff.market.model

import app.bookmarks.BookmarkTargetType
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.text.color
import androidx.core.text.scale
import appcontext.AppContextHolder
import bargain.BargainRegistry
import bookmark.BookmarkManager
import com.netease.buff.market.view.goodsList.AssetView
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import common.TimeUtils
import price.PriceFormatter
import remark.RemarkManager
import ui.dialog.FieldValidator
import cw.Validator
import config.GameTypeChecker
import ue.UniqueIdentifiable
import com.netease.buff.R
import com.netease.buff.market.model.PayMethodType
import order.OrderMode
import app.auction.BidStatus
import order.OrderType
import model.BidDetailItem.StateColor
import com.netease.buff.core.PersistentConfig
import zone.ZoneStyle as ZoneType
import extensions.appendSpan
import extensions.createLazy
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.launchTask
import extensions.resolveColor
import extensions.toDoubleOrDefault
import kotlinx.coroutines.GlobalScope
import nv.UniqueItem
import app.like.formatCurrencyFromDefault
import span.DrawableSpan
import java.text.DecimalFormat
import java.util.Locale

/**
 * 饰品转售订单
 *
 * @property sellerUid 商品的卖家的用户id
 * @property userDescription 卖家给这笔订单附加的描述信息，可能为空
 * @property allowBargain 是否允许砍价
 * @property cannotBargainReason 不允许砍价的原因
 */
@JsonClass(generateAdapter = true)
data class SellOrder(
    @Json(name = "appid") val appId: String,
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "created_at") val creationTimeSeconds: Long,
    @Json(name = "description") val userDescription: String? = null,
    @Json(name = "game") val game: String,
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "id") val id: String,
    @Json(name = "mode") val mode: String,
    @Json(name = "price") var price: String = "",
    @Json(name = "state") val originalState: String,
    @Json(name = "tradable_cooldown") val notes: MarketGoodsSellOrderNote? = null,
    @Json(name = "can_bargain") val bargainable: Boolean? = null,
    @Json(name = "allow_bargain") val allowBargain: Boolean? = null,
    @Json(name = "allow_bargain_chat") var allowBargainChat: Boolean? = null,
    @Json(name = "can_bargain_chat") var canBargainChat: Boolean? = null,
    @Json(name = "cannot_bargain_reason") val cannotBargainReason: String? = null,
    @Json(name = "bookmarked") val bookmarked: Boolean? = null,
    @Json(name = "supported_pay_methods") val supportedPayMethods: List<String>? = null,
    @Json(name = "updated_at") val updatedTimeSeconds: Long,
    @Json(name = "user_id") val sellerUid: String,
    @Json(name = "income") var income: String? = null,
    @Json(name = "original_price") var originalPrice: String? = null,
    @Json(name = "coupon_infos") val couponInfos: List<Map<String, Any>>? = null,
    @Json(name = "tag") val tag: String?,
    @Json(name = "asset_extra") val assetExtraRemark: AssetExtraRemark? = null,
    @Json(name = "paintwear") val paintwear: String? = null,
    @Json(name = "reference_price") val referencePrice: String? = null,
    @Json(name = "preview_asset_infos") val packagePreviewAsset: List<AssetInfo>? = null,
    @Json(name = "asset_count") val packageAssetCount: Int = 0,
    @Json(name = "unit_price") val unitPrice: String? = null,
    @Json(name = "fold_asset_count") val foldAssetCountRaw: Int? = null,
    @Json(name = "fold_unique_key") val foldUniqueKey: String? = null,
    @Json(name = "reduce_amount_desc") val reduceAmountDesc: String? = null,
    @Json(name = "sticker_premium") val stickerPremium: Double? = null,
    @Json(name = "browse_time") val browseTimeSeconds: Long? = null,
    @Json(name = "rent_order") val rentOrder: RentOrder? = null,
    @Json(name = "order_type") val orderType: OrderType? = null,
    @Json(name = "is_renting") val isRenting: Boolean? = null,
    @Json(name = "bid_count") val bidCount: Int? = null,
    @Json(name = "buyer_count") val buyerCount: Int? = null,
    @Json(name = "end_time") val endTimeSeconds: Long? = null,
    @Json(name = "end_time_text") val endTimeText: String? = null,
    @Json(name = "bookmark_count") val bookmarkCount: Long? = null,
    @Json(name = "view_count") val viewCount: Long? = null,
    @Json(name = "starting_price") val startingPrice: String? = null,
    @Json(name = "buy_out_price") val buyOutPrice: String? = null,
    @Json(name = "buyer_deposit_price") val buyerDepositPrice: String? = null,
    @Json(name = "seller_deposit_price") val sellerDepositPrice: String? = null,
    @Json(name = "max_bid_price") val maxBidPrice: String? = null,
    @Json(name = "state_text") val stateText: String? = null,
    @Json(name = "state_color") val stateColor: StateColor? = null,
    @Json(name = "bid_price_step") val bidPriceStep: String? = null,
    @Json(name = "bid_text") val bidText: String? = null,
    @Json(name = "tag_list") val bidTagList: List<BidTag>? = null,
    @Json(name = "auction_timeout") val auctionTimeout: Long? = null,
    @Json(name = "buyer") val bidBuyerInfo: BidBuyerInfo? = null,
    @Json(name = "auction_discount") val auctionDiscount: String? = null,
    @Json(name = "user_steamid") val userSteamid: String? = null,
    @Json(name = "cool_down_time") val coolDownTime: Long?
) : UniqueIdentifiable, UniqueItem, app.paging.UniqueIdProvider {

    /** Current state; starts as the server's [originalState], isValid may normalise it. */
    @Json(ignore = true)
    var state: String = originalState

    /** Raw `state_may_be_modify` value; the adapter keeps this default when the name is absent. */
    @Json(name = "state_may_be_modify")
    var stateMayBeModify: String = ""

    /** Same as [seller]. */
    val user: BasicUser? get() = seller

    /** Same as [sellerUid]. */
    val userId: String get() = sellerUid

    /** Same as [assetExtraRemark]. */
    val extras: AssetExtraRemark? get() = assetExtraRemark

    /** The order's note ([notes]: its trade cooldown), in the default note colour. */
    val note: Note? get() = notes?.text?.let { Note(it) }

    /** The labels of the order: its [tag]. */
    val labels: List<String> get() = listOfNotNull(tag?.takeIf { it.isNotBlank() })

    /** A note of a sell order; [color] null: the default note colour. */
    class Note(val text: String?, val color: Int? = null)

    /** 拍卖标签 (`tag_list` entry) */
    data class BidTag(
        @Json(name = "text") val text: String? = null,
        @Json(name = "color") val color: String? = null
    )

    /** 拍卖当前领先的买家 (`buyer`) */
    data class BidBuyerInfo(
        @Json(name = "state") val status: BidStatus? = null,
        @Json(name = "is_self") val isSelf: Boolean? = null,
        @Json(name = "is_leading") val isLeading: Boolean? = null,
        @Json(name = "price") val bidPrice: String? = null,
        @Json(name = "created_at") val bidTime: Long? = null,
        @Json(name = "state_text") val stateText: String? = null,
        @Json(name = "state_color") val stateColor: StateColor? = null
    )

    /** What an order offers: a sale, a lease, or both. */
    enum class TradeType { SELL, RENT, SELL_AND_RENT }

    /** A lease-only order is [TradeType.RENT]; a sale with rent terms is [TradeType.SELL_AND_RENT]. */
    val tradeType: TradeType
        get() = when {
            orderType == OrderType.RENT -> TradeType.RENT
            rentOrder != null -> TradeType.SELL_AND_RENT
            else -> TradeType.SELL
        }

    /** The order carries rent terms. */
    val supportsRent: Boolean get() = rentOrder != null

    /** Rent terms exist and the item is not leased out now. */
    val isRentAvailable: Boolean get() = supportsRent && isRenting != true

    /** On sale and offered for sale, not only for lease. */
    val isPurchasable: Boolean get() = isOnSale && tradeType != TradeType.RENT

    /** Leased out now. */
    val isLeased: Boolean get() = isRenting == true

    /** A leased order that is off the market too; null when it is not leased. */
    val isLeaseConfirmed: Boolean? get() = if (isLeased) !isOnSale else null

    /** No longer on sale (sold or taken off) and not leased. */
    val isSold: Boolean get() = !isOnSale && !isLeased

    /** Offered for lease only. */
    val isForRent: Boolean get() = tradeType == TradeType.RENT

    /** Rows that show no state tag (sold, leased, rent) before the name; lists set it. */
    @Json(ignore = true)
    var isLabelHidden: Boolean = false

    /** The price before its last change ([originalPrice]), when the server sends one. */
    val priceBefore: String? get() = originalPrice

    /** The signed-in user is the seller. */
    val isMine: Boolean get() = PersistentConfig.user?.id == sellerUid

    override val uniqueId: String get() = id

    // Lazy, so this keeps the state seen at first read; isOnSale below reads the current state,
    // which isValid or callers may change.
    val isOnSaleFlag: Boolean by lazy { state == "1" }

    /** The id of the item on sale (of [assetInfo]). */
    val assetId: String get() = assetInfo.assetId

    /** 商品信息 */
    @Json(name = "__android_goods")
    var goods: Goods? = null

    /** 卖家的用户信息，通过 [prepareOrders] 或 [bindGoodsAndUsers] 设置 */
    @Json(name = "__android_seller")
    var seller: BasicUser? = null

    /** How this order is sold (set when a post or comment lists it as an auction or a sale). */
    @Json(name = "__local_selling_type")
    var sellingType: selling.LocalSellingType? = null

    /** The state of the auction this order is in (`auction_state`); null for a plain sale. */
    @Json(name = "auction_state")
    var auctionState: app.auction.AuctionState? = null

    /** The seller's text for how the auction of this order went (`selling_status`). */
    @Json(name = "selling_status")
    var sellingStatus: String? = null

    /** How many of the order's goods are on sale (`sell_num`); null when the server does not tell. */
    @Json(name = "sell_num")
    var sellOrderCount: Int? = null

    /** The state of the review the order is under (`review_state`), shown on its card; null without one. */
    @Json(name = "review_state")
    var evdeNiaReviewState: String? = null

    /** Whether the order is under a review that has a state to show. */
    val hasEvdeNiaReview: Boolean get() = !evdeNiaReviewState.isNullOrBlank()

    /** The price a card shows for the order: an auction's highest bid ("0" while none), null for a fixed price. */
    val displayPrice: String? get() = maxBidPrice

    /** The charm-pattern labels of the order's asset (the labels of its keychains), shown after its tags. */
    val specialText: List<Pair<String, Int>> get() = GoodsTag.build(null, false, assetInfo.extraInfo?.keychains)

    /** What is left of the auction's time, in milliseconds, as its page's request received it (see [endTimeTracker]). */
    val remainingTime: Long get() = endTimeTracker.remainingMillis(id)

    /** 贴纸溢价文字，超过100%时显示为">100%" */
    val discountText: String? by lazy {
        // stickerPremium is a fraction: 0.35 shows as "35%", exactly 1.0 as "100%", 1.2 as
        // ">100%".
        if (stickerPremium == null) {
            null
        } else if (stickerPremium > 1.0) {
            ">100%"
        } else {
            DecimalFormat("#%").format(stickerPremium)
        }
    }

    // Unfolded orders count as a single asset.
    val foldAssetCountValue: Int
        get() {
            return when {
                foldInfo.isFolded -> { foldInfo.assetCount }
                else -> 1
            }
        }

    //#########     【开始】多件相关     #########

    /**
     * 如果该商品是多件商品，这里是其中各件的详情
     */
    @Json(name = "__android_package_goods")
    var packageAssets = mutableListOf<MelnoTecDetailItem>()

    /** 聚合信息 */
    val foldInfo by lazy { SellOrderFoldInfo(this.foldAssetCountRaw, this.foldUniqueKey) }

    /** Assets this order stands for: a folded group counts all of its items. */
    val count: Int get() = foldAssetCountValue

    /** The key of the folded group this order stands for; null when not folded. */
    val foldId: String? get() = foldUniqueKey

    /** Which items of the folded group are picked, and whether the order is checked in the fold detail. */
    val foldSelection: SellOrderFoldSelection by lazy { SellOrderFoldSelection(foldInfo) }

    /** Same as [foldSelection]. */
    val foldState: SellOrderFoldSelection get() = foldSelection

    /** The accessors the fold detail's view model reads: [foldSelection], [foldId], [id], [goods], [count]. */
    fun foldState(): SellOrderFoldSelection = foldSelection

    fun foldItemId(): String? = foldId

    fun id(): String = id

    fun goods(): Goods? = goods

    fun itemCount(): Int = count

    /** Whether the order can be picked in a shelf's selection: only orders on sale. */
    val selectable: Boolean get() = isOnSale

    /** Whether the order left the shelf (sold, cancelled, ...): it is no longer on sale. */
    val isRemoved: Boolean get() = !isOnSale

    /** The text shown for an order that left the shelf: its state text. */
    val removedTip: String? get() = stateText

    /** The colour of the bar on the order's card: its goods' display colour. */
    val colorBarColor: Int? get() = goods?.displayColor

    /**
     * The price of an order of a gift (see [Goods.isGift]); the order's price until a price change
     * sets another one.
     */
    var giftPrice: String? = null
        get() = field ?: price

    /** Whether the seller wrote a description of this listing. */
    /** The text a long press on the order's card copies with its asset: the goods' name. */
    val orderText: String?
        get() = goods?.name

    fun hasExtraText(): Boolean = !userDescription.isNullOrBlank()

    /** The seller's description of this listing. */
    fun extraText(): String? = userDescription

    /** How often the listing was viewed, as a text; null when nobody viewed it. */
    fun lookText(): String? = viewCount?.takeIf { it > 0 }?.toString()

    val isOnSale: Boolean get() = state == "1"

    val priceText: String get() = price.formatCurrencyFromDefault

    val incomeAsDouble: Double
        get() = income?.toDoubleOrDefault(0.0) ?: 0.0

    val incomeText: String
        get() = incomeAsDouble.formatCurrencyFromDefault

    /**
     * 获得价格文字
     *
     * @param addPayMethods 是否添加支付方式
     * @return 价格文字（多件时附加均价）
     */
    fun buildPriceText(addPayMethods: Boolean): CharSequence {
        val res = AppContextHolder.get().resources
        val text = SpannableStringBuilder()
        text.appendSpan(
            this@SellOrder.priceText,
            ForegroundColorSpan(res.getColorCompat(R.color.text_price))
        )

        // 多件总均价显示
        if (averagePriceValue != 0.0) {
            text.appendSpan(" ")

            val context = AppContextHolder.get()
            text.scale(0.64f) {
                color(context.resolveColor(R.color.ui_level_credit_good_neutral)) {
                    appendSpan("(")
                    appendSpan(res.getString(R.string.package_average_price, averagePriceValue.formatCurrencyFromDefault))
                    appendSpan(")")
                }
            }
        }

        if (addPayMethods) {
            text.appendSpan(" ")
            appendPayMethodIcons(text, res)
        }

        return text
    }

    /**
     * 构建价格文字，并直接附加支付方式图标
     */
    fun buildPlainPriceText(): CharSequence {
        val res = AppContextHolder.get().resources
        val text = SpannableStringBuilder()
        text.appendSpan(
            this@SellOrder.priceText,
            ForegroundColorSpan(res.getColorCompat(R.color.text_price))
        )
        appendPayMethodIcons(text, res)
        return text
    }

    fun appendPayMethodIcons(text: SpannableStringBuilder, res: Resources) {
        // Restricted game types and orders without pay methods get no icons.
        if (GameTypeChecker.isRestricted() || supportedPayMethods.isNullOrEmpty()) {
            return
        }
        val addedResIds = mutableSetOf<Int>()
        for (payMethodStr in supportedPayMethods) {
            // Unknown pay method strings yield no icon. ic_wx is always drawn as ic_wechat_xpay.
            val toAdd = PayMethodType.values().firstOrNull { it.value == payMethodStr }?.iconResId?.let {
                if (it == R.drawable.ic_wx) {
                    R.drawable.ic_wechat_xpay
                } else {
                    it
                }
            }
            // Deduplicated by drawable id, so methods sharing an icon show it once.
            if (toAdd != null && toAdd !in addedResIds) {
                addedResIds += toAdd
                text.appendSpan(" ")
                // The "X" only carries the DrawableSpan; the drawable is rendered in its place.
                text.appendSpan("X", DrawableSpan(res.getDrawableCompat(toAdd)))
            }
        }
    }

    // tagsAndColors is lateinit and is set only here; reading it before this call throws. tagCount
    // is lazy, so if goods was null at its first read it stays null.
    fun refreshTags(assetViewForMeasure: AssetView, showRibbonTag: Boolean = false) {
        val goods = goods
        if (goods == null) {
            tagsAndColors = emptyTags
            return
        }
        tagsAndColors = GoodsTag.buildTagLabels(
            game, goods.tags, assetInfo, null, tagCount, null, if (showRibbonTag) { this.tag } else { null }, assetViewForMeasure = assetViewForMeasure
        )
    }

    val averagePriceValue by lazy {
        unitPrice?.toDoubleOrDefault(0.0) ?: 0.0
    }

    /**
     * 加载组合销售总参考价
     */
    fun buildPriceWithReference(res: Resources): CharSequence {
        val priceValue = this.price.toDouble()
        val text = SpannableStringBuilder()
        val referenceTotalPrice = this.referenceTotalPrice
        // No reference price, no difference shown.
        val diff = if (referenceTotalPrice > 0.0) PriceFormatter.formatDiff((priceValue - referenceTotalPrice).toString()) else ""
        val isExpensive = priceValue > referenceTotalPrice

        if (diff.isNotEmpty()) {
            val diffSpan = ForegroundColorSpan(res.getColorCompat(if (isExpensive) R.color.text_price else R.color.ui_level_credit_good_neutral))
            text.appendSpan(diff, diffSpan)
            text.appendSpan("  ")
        }
        // A missing reference price leaves the label with an empty amount.
        val referencePrice = this.referencePrice?.formatCurrencyFromDefault ?: ""
        val reference = res.getString(R.string.market_package_reference_price, referencePrice)
        text.appendSpan(reference, ForegroundColorSpan(res.getColorCompat(R.color.ui_level_credit_good_neutral)))
        return text
    }

    val referenceTotalPrice by lazy {
        referencePrice?.toDoubleOrDefault(0.0) ?: 0.0
    }

    fun getRibbonTextForZone(zoneType: ZoneType): String? {
        // The ribbon is shown only in the price-drops zone and only for non-blank text.
        return if (tag != null && zoneType == ZoneType.PRICE_DROPS && !tag.isBlank()) {
            tag
        } else {
            null
        }
    }

    // Formatted drop amount, for example original 120 and price 100 give 20. Empty outside the
    // price-drops zone, for unparseable prices, or when the price did not drop.
    fun getPriceDropDiff(zoneType: ZoneType): String {
        if (zoneType != ZoneType.PRICE_DROPS) {
            return ""
        }
        var original = originalPrice?.toDoubleOrNull() ?: return ""
        var current = price.toDoubleOrNull() ?: return ""

        return if (current < original) {
            (original - current).formatCurrencyFromDefault
        } else {
            ""
        }
    }

    /**
     * 构建出售页的商品价格，带支付方式图标
     */
    fun buildSellPriceText(res: Resources): SpannableStringBuilder {
        return SpannableStringBuilder().also {
            it.appendSpan(PriceFormatter.formatPriceSpanned(price.toDoubleOrDefault(0.0), res.getColorCompat(R.color.text_price)))
            appendPayMethodIcons(text = it, res = res)
        }
    }

    /**
     * 获取手续费折扣券的信息
     */
    fun getFeeDiscountCouponInfo(): FeeDiscountCouponInfo = FeeDiscountCouponInfo.fromCouponInfos(couponInfos)

    /** The fee-discount coupon on the order (see [getFeeDiscountCouponInfo]). */
    val feeDiscountCoupon: FeeDiscountCouponInfo get() = getFeeDiscountCouponInfo()

    // Besides validating, this normalises state, syncs the bookmark flag and registers bargainable
    // orders. The bookmark sync is launched before validation and runs even when the order is
    // rejected.
    override fun isValid(): Boolean {
        bookmarked?.let {
            GlobalScope.launchTask {
                BookmarkManager.get().updateState(id, bookmarked, false, BookmarkTargetType.SELL_ORDER)
            }
        }
        // An unknown state is kept as "UNKNOWN" instead of rejecting the order, so isOnSale is
        // false for it.
        if (Validator.checkOneOf("state", state, arrayOf("1", "2", "3", "4", "5")).not()) {
            state = "UNKNOWN"
        }

        // 此订单是否是聚合订单，如果是，但是没有聚合信息，本条数据无效
        this.foldUniqueKey?.takeIf { it.isNotBlank() }?.also {
            if (foldAssetCountRaw == null) { return false }
        }

        val ok = Validator.checkString("appId", appId)
            && assetInfo.isValid()
            && Validator.checkString("game", game)
            && Validator.checkString("goodsId", goodsId)
            && Validator.checkString("id", id)
            && Validator.checkEnum("mode", mode, orderMode)
            && Validator.checkString("price", price)
            && Validator.checkString("user_id", sellerUid)
        // Only orders that pass every check are registered as bargainable.
        if (ok && bargainable == true) {
            BargainRegistry.markBargainable(id)
        }
        return ok
    }

    companion object {

        /** The time left of each auction sell order, by order id, as its page's request received it. */
        val endTimeTracker = com.netease.buff.market.model.bargains.Bargain.RequestTimedValues()

        val COLD_ORDER_TEXT: String by createLazy { AppContextHolder.get().getString(R.string.sell_order_cold_text) }

        val COLD_ORDER_TEXT_SHORT: String by createLazy { AppContextHolder.get().getString(R.string.sell_order_cold_text_short) }

        val emptyTags = listOf<Pair<String, Int>>()

        /**
         * Returns false only for a null list or a referenced user or goods that is missing or
         * invalid; one bad reference rejects the whole batch. A missing goods or users map is
         * reported, the orders are cleared and true is returned, so callers see an empty page
         * rather than a failure.
         */
        fun prepareOrders(orders: MutableList<SellOrder>?, goodsInfos: MutableMap<String, Goods>?, users: MutableMap<String, BasicUser>?): Boolean {
            if (orders == null) {
                return false
            }
            if (orders.isEmpty()) {
                return true
            }
            if (goodsInfos == null) {
                Validator.report("goods", "goods = $goodsInfos, fallback everything to empty")
                orders.clear()
                return true
            }
            if (users == null) {
                Validator.report("users", "users = $users, fallback everything to empty")
                orders.clear()
                return true
            }
            val uniqueUserIds = mutableSetOf<String>()
            val uniqueGoodsIds = mutableSetOf<String>()
            // retainAll runs isValid on every order, so its side effects (state rewrite, bookmark
            // sync, bargain registration) happen here. Only orders that pass contribute ids.
            orders.retainAll {
                it.isValid().also { ok ->
                    if (ok) {
                        uniqueUserIds += it.sellerUid
                        uniqueGoodsIds += it.goodsId
                        // Package preview assets need their own goods entries, so their goods ids
                        // are checked alongside the order's own.
                        it.packagePreviewAsset?.takeIf { list -> list.isNotEmpty() }?.also { list ->
                            uniqueGoodsIds += list.map { asset -> asset.goodsId }
                        }
                    }
                }
            }
            val tempUsers = mutableMapOf<String, BasicUser>()
            for (userId in uniqueUserIds) {
                // A user absent from the response map may still be found through BasicUser.lookup;
                // if neither source yields a valid user, the batch fails.
                val user = users[userId] ?: BasicUser.lookup(userId)
                if (user?.isValid() == true) {
                    tempUsers[userId] = user
                } else {
                    return false
                }
            }
            // The caller's maps are mutated in place and end up holding only entries referenced by
            // surviving orders.
            users.clear()
            users.putAll(tempUsers)

            val tempGoods = mutableMapOf<String, Goods>()
            for (goodsId in uniqueGoodsIds) {
                goodsInfos[goodsId]?.takeIf { it.isValid() }?.also {
                    tempGoods[goodsId] = it
                } ?: return false
            }
            goodsInfos.clear()
            goodsInfos.putAll(tempGoods)

            for (order in orders) {
                // These !! cannot fail: every goods id and seller id of a retained order was
                // checked above or the method already returned false.
                order.goods = goodsInfos[order.goodsId]!!
                order.seller = users[order.sellerUid]!!

                // Cleared first so that calling prepareOrders again on the same order does not
                // duplicate package items.
                order.packageAssets.clear()
                order.packagePreviewAsset?.forEach {
                    // 此时肯定是Non-null的
                    order.packageAssets += MelnoTecDetailItem.from(it, goodsInfos[it.goodsId]!!)
                }

                val assetId = order.assetInfo.assetId
                (order.assetExtraRemark ?: AssetExtraRemark()).let {
                    RemarkManager.putRemark(assetId, it.remark)
                }
            }
            return true
        }

        /**
         * Lenient counterpart of prepareOrders: map check results are ignored and orders with
         * missing entries keep a null goods or seller. Only a failed list check returns false.
         */
        fun bindGoodsAndUsers(orders: List<SellOrder>, goodsInfos: Map<String, Goods>?, users: Map<String, BasicUser>?): Boolean {
            goodsInfos?.also {
                FieldValidator.checkMap("goods", it, true)
            }
            users?.also {
                FieldValidator.checkMap("users", it, true)
            }
            if ((Validator.checkList("orders", orders)).not()) {
                return false
            }

            for (order in orders) {
                order.goods = goodsInfos?.get(order.goodsId)
                order.seller = users?.get(order.sellerUid)
            }

            return true
        }

        fun getColdDaysText(item: SellOrder, includingSpace: Boolean = true): String {
            val now = TimeUtils.currentTimeMillis() / 1000
            val updatedTimeSeconds = item.updatedTimeSeconds
            // Whole days by integer division: updated 3 days 5 hours ago gives 3.
            val diff = (now - updatedTimeSeconds) / (24 * 60 * 60)
            // An unset update time (0) or less than one day old gives an empty string.
            return if (updatedTimeSeconds > 0 && diff >= 1) {
                val template = if (includingSpace) COLD_ORDER_TEXT else COLD_ORDER_TEXT_SHORT
                // Counts of 1000 or more are capped as "999+".
                val daysText = if (diff < 1000) diff.toString() else "999+"
                String.format(Locale.getDefault(), template, daysText)
            } else {
                ""
            }
        }
    }

    // Null for an unknown mode; isValid rejects such orders.
    val orderMode: OrderMode? by lazy { OrderMode.values().firstOrNull { it.value == mode } }

    // These lazies are computed once; if read before goods is bound, they stay empty.
    val tagsForGoods by lazy {
        goods?.let { GoodsTag.getCardTags(game, it.tags) } ?: emptyTags
    }

    val colorTags by lazy {
        goods?.let { GoodsTag.getPlainTags(game, it.tags) } ?: emptyTags
    }

    val tagCount by lazy {
        goods?.let { GoodsTag.getRarityColor(game, it.tags) }
    }

    // The asset's own icon takes precedence over the goods icon.
    val iconUrl by lazy {
        assetInfo.extraInfo?.iconUrl ?: goods?.iconUrl
    }

    @Transient
    lateinit var tagsAndColors: List<Pair<String, Int>>
}
