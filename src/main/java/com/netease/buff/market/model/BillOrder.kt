package com.netease.buff.market.model

import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.market.model.manualConfirm.ManualConfirmData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.like.formatCurrencyFromDefault
import order.OrderDescriptor
import order.OrderType
import state.PaymentState

/**
 * 账单订单：一笔购买、出售或租赁的交易记录。
 *
 * [BillOrderJsonAdapter] reads and writes it; the parameter order and the defaults here are the
 * ones that adapter's constructor calls and mask bits rely on. [goods], [buyer], [seller] and
 * [packageAssets] are bound after parsing, from the goods and user maps of the response.
 *
 * @property appId Steam app id of the item
 * @property gameId 游戏
 * @property commissionFee 手续费
 * @property price 成交价格
 * @property mode 发货方式，见 [order.OrderMode.value]
 * @property state 交易状态
 * @property type 订单来源（出售、求购、拍卖），见 [OrderType.value]
 * @property orderTypeV2 出售或租赁
 */
@JsonClass(generateAdapter = true)
data class BillOrder(
    @Json(name = "appid") val appId: String,
    @Json(name = "game") val gameId: String,
    @Json(name = "asset_info") val assetInfo: AssetInfo,
    @Json(name = "asset_extra") val assetExtraRemark: AssetExtraRemark? = null,
    @Json(name = "buyer_id") val buyerUid: String? = null,
    @Json(name = "buyer_cookie_invalid") val buyerCookieExpired: Boolean? = null,
    @Json(name = "buyer_pay_time") val buyerPaidTimeSeconds: Long? = null,
    @Json(name = "buyer_cancel_timeout") val buyerCancelTimeoutSeconds: Long? = null,
    @Json(name = "buyer_send_offer_timeout") val buyerSendOfferTimeoutSeconds: Long? = null,
    @Json(name = "can_replace_asset") val canReplaceAsset: Boolean? = null,
    @Json(name = "coupon_info") val couponInfo: BillOrderCouponInfo? = null,
    @Json(name = "coupon_infos") val couponInfos: List<Map<String, Any?>>? = null,
    @Json(name = "receive_expire_timeout") val receiveExpireTimeoutSeconds: Long? = null,
    @Json(name = "created_at") val creationTimeSeconds: Long,
    @Json(name = "deliver_expire_timeout") val originalDeliveryTimeoutSeconds: Long = 0L,
    @Json(name = "deliver_expire_time") val deliverExpireTimeSeconds: Long? = null,
    @Json(name = "error_text") val errorText: String? = null,
    @Json(name = "fee") val commissionFee: String = "0",
    @Json(name = "fail_confirm") val failConfirm: PromptTextConfig? = null,
    @Json(name = "goods_id") val goodsId: String,
    @Json(name = "has_sent_offer") val hasSentOffer: Boolean? = null,
    @Json(name = "has_bargain") val hasBargain: Boolean? = null,
    @Json(name = "id") override val id: String,
    @Json(name = "is_seller_asked_to_send_offer") val sellerAskedToSendOffer: Boolean? = null,
    @Json(name = "mode") val mode: String? = null,
    @Json(name = "original_price") val originalPrice: String? = null,
    @Json(name = "pay_method") val payMethod: String?,
    @Json(name = "pay_method_text") val payMethodText: String?,
    @Json(name = "price") val price: String = "0",
    @Json(name = "price_with_pay_fee") val priceWithPayFee: String? = null,
    @Json(name = "progress") val progress: String? = null,
    @Json(name = "sell_order_id") val sellOrderId: String? = null,
    @Json(name = "seller_id") val sellerUid: String? = null,
    @Json(name = "seller_can_cancel") val sellerCanCancel: Boolean? = null,
    @Json(name = "seller_cookie_invalid") val sellerCookieExpired: Boolean? = null,
    @Json(name = "state") var state: OrderDescriptor? = null,
    @Json(name = "state_text") var stateText: String? = null,
    @Json(name = "trade_offer_url") val tradeOfferUrl: String? = null,
    @Json(name = "tradeofferid") val tradeOfferId: String? = null,
    @Json(name = "transact_time") val transactTimeSeconds: Long? = null,
    @Json(name = "updated_at") val updatedTimeSeconds: Long? = null,
    @Json(name = "pay_expire_timeout") val payExpireTimeoutSeconds: Long? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "income") val income: String? = null,
    @Json(name = "sell_price") val sellPrice: String? = null,
    @Json(name = "real_price") val realPrice: String? = null,
    @Json(name = "pay_channel_fee") val payChannelFee: String? = null,
    @Json(name = "list_page_price") val listPagePrice: String? = null,
    @Json(name = "reward_points") val pointsRewarded: Int? = null,
    @Json(name = "avg_paintwear") val averagePaintWear: String? = null,
    @Json(name = "preview_asset_infos") val packagePreviewAsset: List<AssetInfo>? = null,
    @Json(name = "asset_count") val packageAssetCount: Int = 0,
    @Json(name = "highest_price_goods_id") val highestPriceGoodsId: String? = null,
    @Json(name = "can_change_fee_discount_coupon") val canChangeFeeDiscountCoupon: Boolean = false,
    @Json(name = "can_show_fee_discount_coupon") val showFeeDiscountCoupon: Boolean = false,
    @Json(name = "batch_order_id") val batchOrderId: String? = null,
    @Json(name = "manual_confirm") val manualConfirmInfo: ManualConfirmData? = null,
    @Json(name = "is_p2p") val isP2p: Boolean? = null,
    @Json(name = "paying_order_id") val payingOrderId: String? = null,
    @Json(name = "order_type") val orderTypeV2: OrderType? = null,
    @Json(name = "rent_order") val rentOrder: RentOrder? = null,
    @Json(name = "rent_unit_price") val rentUnitPrice: Double? = null,
    @Json(name = "rent_in_day") val rentInDay: Int? = null,
    @Json(name = "total_price") val rentTotalPrice: Double? = null,
    @Json(name = "total_rent_price") val rentPrice: Double? = null,
    @Json(name = "security_price") val rentSecurityPrice: Double? = null,
    @Json(name = "return_time") val rentReturnTime: Long? = null,
    @Json(name = "real_income") val rentRealIncome: Double? = null,
    @Json(name = "can_delay") val rentRenewable: Boolean = false,
    @Json(name = "show_feedback") val showFeedbackButton: Boolean = false,
    @Json(name = "information_fee") val rentInformationFee: String?,
    @Json(name = "can_return") val rentCanReturn: Boolean = false,
    @Json(name = "show_partner_steam_info") val rentShowPartnerSteamInfo: Boolean = false,
    @Json(name = "rent_paying_method") val rentPayingMethod: String?,
    @Json(name = "flow_list") val rentStateFlowList: List<BillOrderRentStateProcess>?,
    @Json(name = "return_timeout") val rentReturnTimeout: Long? = null,
    @Json(name = "to_punish_timeout") val rentToPunishTimeout: Long? = null,
    @Json(name = "auto_buy_out_timeout") val rentAutoBuyOutTimeout: Long? = null,
    @Json(name = "real_return_time") val rentRealReturnTime: Long? = null,
    @Json(name = "real_buy_out_time") val rentRealBuyOutTime: Long? = null,
    @Json(name = "rented_day") val rentedDay: Int? = null,
    @Json(name = "can_voice_call") val canVoiceCall: Boolean = false,
    @Json(name = "is_free_playing") val rentIsFreePlaying: Boolean = false,
    @Json(name = "auction_info") val auctionInfo: AuctionInfo? = null,
    @Json(name = "buyer_steamid") val buyerSteamId: String? = null,
    @Json(name = "buyer_steamid_text") val buyerSteamIdText: String? = null,
    @Json(name = "seller_steamid") val sellerSteamId: String? = null,
    @Json(name = "seller_steamid_text") val sellerSteamIdText: String? = null
) : PayInfo by app.pay.OrderPayment(app.market.request.OrderPayKind.BILL_ORDER, id, payMethod), app.paging.UniqueIdProvider {
    /** A list keys this order's row by [id], so a reload keeps the row's selection. */
    override val uniqueId: String get() = id

    /** The payment's state, this order being the order paid (the pay flow takes it back as a bill order). */
    override suspend fun paymentStateQuery(): Result<PayInfo.StateResult> =
        app.pay.OrderPayment(app.market.request.OrderPayKind.BILL_ORDER, id, payMethod).paymentStateQuery()
            .map { PayInfo.StateResult(it.state, this, it.message) }

    /** 商品信息 */
    @Json(name = "__android_goods")
    var goods: Goods? = null

    /** The lease's renewal state (see [order.RentRenewalStatus]); BillOrderJsonAdapter does not read it yet. */
    @Json(name = "rent_status")
    var rentStatus: String? = null

    /** 买家的用户信息 */
    @Json(name = "__android_buyer")
    var buyer: BasicUser? = null

    /** 卖家的用户信息 */
    @Json(name = "__android_seller")
    var seller: BasicUser? = null

    /** 多件商品时，其中各件的详情 */
    @Json(name = "__android_package_goods")
    var packageAssets: List<MelnoTecDetailItem> = emptyList()

    /** 游戏，同 [gameId] */
    val game: String get() = gameId

    /** 成交价格文字 */
    val priceText: String get() = price.formatCurrencyFromDefault

    /** 人工确认的进度，同 [manualConfirmInfo] */
    val manualConfirmData: ManualConfirmData? get() = manualConfirmInfo

    /** 需要人工确认发货 */
    val isManualConfirm: Boolean get() = manualConfirmInfo != null

    /** 租赁订单 */
    val isRent: Boolean get() = orderTypeV2 == OrderType.RENT

    /** 拍卖订单 */
    val isAuction: Boolean get() = auctionInfo != null

    /** 多件（组合）订单 */
    val isBundle: Boolean get() = packageAssetCount > 1 || !packagePreviewAsset.isNullOrEmpty()

    /** 讨价还价成交 */
    val isBargain: Boolean get() = hasBargain == true

    /**
     * Whether the trade offer of this order must be sent (again) from the trades drawer: it waits
     * for delivery and no offer is out for it.
     */
    val needsResend: Boolean get() = state == OrderDescriptor.TO_BE_DELIVERED && hasSentOffer != true

    /** Set when this order's detail page must not open from the trades drawer; false unless set. */
    var detailHidden: Boolean = false

    /** 订单 id，同 [id] */
    val billOrderId: String get() = id

    /** 出售或租赁，同 [orderTypeV2] */
    val orderType: OrderType? get() = orderTypeV2

    /** 订单来源（出售、求购、拍卖），同 [type]，见 [orders.OrderType.value] */
    val orderSourceValue: String? get() = type

    /** 已发出 Steam 报价 */
    val hasTradeOffer: Boolean get() = !tradeOfferId.isNullOrEmpty()

    /** 待发货的订单里的饰品已不能发出，卖家可换一件发货 */
    val needsReplacement: Boolean get() = state == OrderDescriptor.TO_BE_DELIVERED && canReplaceAsset == true

    /** 待发货，且卖家还没发出报价：卖家可以发货 */
    val isDeliverable: Boolean
        get() = state == OrderDescriptor.TO_BE_DELIVERED && !hasTradeOffer && hasSentOffer != true && !needsReplacement && !isOnHold

    /** 买家已请卖家发出报价，报价还没发出 */
    val isWaitingForDelivery: Boolean
        get() = state == OrderDescriptor.TO_BE_DELIVERED && sellerAskedToSendOffer == true && !hasTradeOffer

    /** 报价已发出，等待交易完成 */
    val isDelivering: Boolean get() = state == OrderDescriptor.TO_BE_DELIVERED && hasSentOffer == true

    /** 订单被暂缓发货的说明（服务端的 error_text），没有时为 null */
    val holdInfo: String? get() = errorText?.takeIf { it.isNotBlank() }

    /** 订单被暂缓发货，见 [holdInfo] */
    val isOnHold: Boolean get() = state == OrderDescriptor.TO_BE_DELIVERED && holdInfo != null

    /** 可以勾选后批量发货 */
    val isSelectable: Boolean get() = isDeliverable

    /** 同 [isSelectable] */
    val selectable: Boolean get() = isSelectable

    /** 多件订单的 id：它们作为一个出售单上架，故为 [sellOrderId] */
    val bundleId: String? get() = sellOrderId

    /** 饰品的附加信息，同 [assetExtraRemark] */
    val assetExtras: AssetExtraRemark? get() = assetExtraRemark

    /** 多件订单里预览的各件饰品，同 [packagePreviewAsset] */
    val previewInfo: List<AssetInfo>? get() = packagePreviewAsset

    /** 商品的标签 */
    val tagInfo: Map<String, GoodsTag>? get() = goods?.tags

    /** 图标角上的件数，多件订单才有 */
    val iconLabel: String? get() = if (isBundle) "×$packageAssetCount" else null

    /** The text over the icon's corner in list rows: [iconLabel], empty for a single item. */
    fun assetIconText(): CharSequence = iconLabel.orEmpty()

    /** The text over the icon of goods sold by quantity ([Goods.hasCustomIcon]): how many items the order holds. */
    fun customIconText(): CharSequence = "×${packageAssetCount.coerceAtLeast(1)}"

    /** 租赁的押金，同 [rentSecurityPrice] */
    val deposit: Double? get() = rentSecurityPrice

    /** 成交价格，多件时附上件数 */
    val quantityText: String get() = if (packageAssetCount > 1) "$priceText ×$packageAssetCount" else priceText

    /** 列表里显示的名称：多件订单在商品名后附上件数 */
    fun displayName(resources: android.content.res.Resources): String {
        val name = goods?.name.orEmpty()
        return if (isBundle) "$name ×$packageAssetCount" else name
    }

    /** 当前步骤的截止时间，见 [deadlineCountdowns] */
    val countDownDeadline: Deadline get() = Deadline(id)

    /** 同 [countDownDeadline] */
    val deadline: Deadline get() = countDownDeadline

    /** 下单时间（秒），同 [creationTimeSeconds] */
    val createdTime: Long get() = creationTimeSeconds

    /** 多件订单的名称，同 [displayName] */
    fun bundleName(resources: android.content.res.Resources): String = displayName(resources)

    /** 饰品 id，同 assetInfo 的 */
    val assetId: String get() = assetInfo.assetId

    /** 磨损，同 assetInfo 的 */
    val paintWear: String? get() = assetInfo.paintWear

    /** 买家这边的订单 id：购买记录里的订单就是 [id] */
    val buyOrderId: String get() = id

    /** 订单 [orderId] 当前步骤的截止时间，从请求发出时的剩余时限算起 */
    class Deadline(private val orderId: String) {
        fun remainingMillis(): Long = deadlineCountdowns().remainingMillis(orderId)

        fun remainingSeconds(): Long = remainingMillis() / 1000L
    }

    /** 交易对方的 Steam id：自己是卖家时为买家的，否则为卖家的 */
    fun tradePartnerSteamId(): String =
        (if (PersistentConfig.user?.id == sellerUid) buyerSteamId else sellerSteamId).orEmpty()

    /*
     * Names the order detail page reads. None is a key of the JSON: each is worked out from the
     * fields above, and the times left from when this order was read.
     */

    /** When this order was read (elapsed realtime, ms); the times left below count from here. */
    private val readAtMillis: Long = android.os.SystemClock.elapsedRealtime()

    /** What is left of a timeout of [timeoutSeconds] the server gave when this order was read; 0 when none. */
    fun remainingMillisOf(timeoutSeconds: Long?): Long =
        if (timeoutSeconds == null) 0L else (timeoutSeconds * 1000L - (android.os.SystemClock.elapsedRealtime() - readAtMillis)).coerceAtLeast(0L)

    /** 交易状态，同 [state] */
    val tradeState: OrderDescriptor? get() = state

    /** 奖励积分，同 [pointsRewarded] */
    val pointsReward: Int? get() = pointsRewarded

    /** 归还倒计时（秒），同 [rentReturnTimeout] */
    val returnCountdownTime: Long? get() = rentReturnTimeout

    /** 距归还截止的剩余时间 */
    val returnRemainingMillis: Long get() = remainingMillisOf(rentReturnTimeout)

    /** 宽限期（秒）：逾期未还到处罚前，同 [rentToPunishTimeout] */
    val graceEndTime: Long? get() = rentToPunishTimeout

    /** 宽限期的剩余时间 */
    val graceRemainingMillis: Long get() = remainingMillisOf(rentToPunishTimeout)

    /** 保护期（秒）：到期自动买断前，同 [rentAutoBuyOutTimeout] */
    val protectionEndTime: Long? get() = rentAutoBuyOutTimeout

    /** 保护期的剩余时间 */
    val protectionRemainingMillis: Long get() = remainingMillisOf(rentAutoBuyOutTimeout)

    /** The three rent countdowns in the order the detail page checks them: return, protection, grace. */
    fun firstCountdownRemaining(): Long = returnRemainingMillis

    /** See [firstCountdownRemaining]: the protection period. */
    fun secondCountdownRemaining(): Long = protectionRemainingMillis

    /** See [firstCountdownRemaining]: the grace period. */
    fun thirdCountdownRemaining(): Long = graceRemainingMillis

    /** 约定的归还时间（秒），同 [rentReturnTime] */
    val expectedReturnTime: Long? get() = rentReturnTime

    /** 实际归还时间（秒），未归还时为约定时间 */
    val returnTime: Long? get() = rentRealReturnTime ?: rentReturnTime

    /** 提前归还的时间（秒），同 [rentRealReturnTime] */
    val earlyReturnTime: Long? get() = rentRealReturnTime

    /** 在约定时间前归还 */
    val isReturnedEarly: Boolean
        get() = rentRealReturnTime != null && rentReturnTime != null && rentRealReturnTime < rentReturnTime

    /** 租期（天），同 [rentInDay] */
    val rentDays: Int? get() = rentInDay

    /** 免费试玩中，同 [rentIsFreePlaying] */
    val isFreePlaying: Boolean get() = rentIsFreePlaying

    /** 免费试玩已结束：订单字段里还没有这一项，故为 false */
    val isFreePlayEnded: Boolean get() = false

    /** 订单有免费试玩 */
    val hasFreePlay: Boolean get() = isFreePlaying || isFreePlayEnded

    /** 信息费，同 [rentInformationFee] */
    val informationFee: String? get() = rentInformationFee

    /** 手续费，同 [commissionFee] */
    val feeAmount: String get() = commissionFee

    /** 租赁的实付总额，同 [rentTotalPrice] */
    val totalPayment: Double? get() = rentTotalPrice

    /** 出租的收入，同 [rentRealIncome] */
    val rentIncome: Double? get() = rentRealIncome

    /** 买家可取消的时限（秒），同 [buyerCancelTimeoutSeconds] */
    val cancelDeadline: Long? get() = buyerCancelTimeoutSeconds

    /** 买家可以取消拍卖订单的支付 */
    val canCancel: Boolean get() = auctionInfo?.canCancelPay == true

    /** 买家还要等多久才能取消（毫秒，加载时的值，到了为 0 或负数）；不知道时为 null */
    val cancelCountdownMillis: Long? get() = cancelDeadline?.let { it * 1000 }

    /** 买家现在就可以撤回订单（拍卖订单的支付可取消） */
    val isRetractable: Boolean get() = canCancel

    /** 用余额付的订单（余额付款为 [PayMethodType.EPAY]） */
    val isCashOrder: Boolean get() = payMethodType == PayMethodType.EPAY

    /** 多件订单的包 id，同 [sellOrderId]；单件订单为 null */
    val packageId: String? get() = sellOrderId.takeIf { isBundle }

    /** 买家发起报价的 P2P 订单（[order.OrderMode.MANUAL_P2P]） */
    val isP2P: Boolean get() = mode == order.OrderMode.MANUAL_P2P.value

    /** 支付中：有正在支付的支付单时为 [PaymentState.PAYING] 的值 */
    val payState: String? get() = if (!payingOrderId.isNullOrEmpty()) PaymentState.PAYING.value else null

    /** 支付的剩余时限（秒），同 [payExpireTimeoutSeconds] */
    val payRemainingTime: Long? get() = payExpireTimeoutSeconds

    /** 支付方式的代码，同 [payMethod] */
    val payMethodCode: String? get() = payMethod

    /** 支付方式，代码不认识时为 null */
    val payMethodType: PayMethodType? get() = PayMethodType.values().firstOrNull { it.value == payMethod }

    /** 实付金额（含支付渠道费），同 [priceWithPayFee] */
    val paidAmount: String? get() = priceWithPayFee

    /** 租赁的状态流程，同 [rentStateFlowList] */
    val rentStateProcesses: List<BillOrderRentStateProcess>? get() = rentStateFlowList

    /** 有可查看的状态流程 */
    val hasRentStateHistory: Boolean get() = !rentStateFlowList.isNullOrEmpty()

    /** 自己是出租方 */
    val isLessor: Boolean get() = isRent && sellerUid != null && sellerUid == PersistentConfig.user?.id

    /** 可以续租，同 [rentRenewable] */
    val canRenew: Boolean get() = rentRenewable

    /** 有交易对方的 Steam 信息可看，同 [rentShowPartnerSteamInfo] */
    val hasTradePartner: Boolean get() = rentShowPartnerSteamInfo

    /** 出售订单 */
    val isSell: Boolean get() = orderTypeV2 == null || orderTypeV2 == OrderType.SELL

    /** 手续费折扣券：[couponInfos] 里类型为 fee_discount 的一张 */
    val feeDiscountCouponInfo: FeeDiscountCouponInfo?
        get() = couponInfos?.firstOrNull { it["type"] == "fee_discount" }?.let { info ->
            (info["coupon_id"] as? String)?.let { FeeDiscountCouponInfo(it) }
        }

    /** 订单用的手续费折扣券 */
    data class FeeDiscountCouponInfo(val couponId: String)

    /** 卖家发货前要先看 Steam 确认指引：P2P 订单 */
    val needsTradeGuide: Boolean get() = isP2p == true

    /** 继续支付用的支付单 id，同 [payingOrderId] */
    val primaryPayId: String? get() = payingOrderId

    /** 没有支付单时用订单自己的 id 支付 */
    val fallbackPayId: String? get() = id

    /** 正在支付时为订单的支付信息，否则为 null */
    val payInfo: PayInfo? get() = if (!payingOrderId.isNullOrEmpty()) this else null

    /** 支付的附加参数，同 [extraInfo] */
    val payParams: String? get() = extraInfo

    /** 交易的报价与出售单 */
    val tradeInfo: TradeInfo get() = TradeInfo(offerId = tradeOfferId, orderId = sellOrderId)

    /** 订单的 Steam 报价 [offerId] 与出售单 [orderId] */
    data class TradeInfo(val offerId: String?, val orderId: String?)

    /**
     * 拍卖订单的保证金、成交信息
     *
     * @property isBuyout 一口价成交
     * @property canCancelPay 买家可以取消支付
     */
    @JsonClass(generateAdapter = true)
    data class AuctionInfo(
        @Json(name = "bid_price") val bidPrice: String,
        @Json(name = "buyer_deposit_price") val buyerDepositPrice: String,
        @Json(name = "buyer_deposit_state") val buyerDepositState: DepositState,
        @Json(name = "buyer_deposit_deduct_info") val buyerDepositDeductInfo: DeductInfo? = null,
        @Json(name = "seller_deposit_price") val sellerDepositPrice: String,
        @Json(name = "seller_deposit_state") val sellerDepositState: DepositState,
        @Json(name = "seller_deposit_deduct_info") val sellerDepositDeductInfo: DeductInfo? = null,
        @Json(name = "buyer_order_deduct_info") val buyerOrderDeductInfo: DeductInfo? = null,
        @Json(name = "is_buyout") val isBuyout: Boolean,
        @Json(name = "refund_amount") val refundAmount: String? = null,
        @Json(name = "income") val income: String? = null,
        @Json(name = "can_cancel_pay") val canCancelPay: Boolean? = null
    ) {
        /** 成交价，同 [bidPrice] */
        val dealPrice: String get() = bidPrice

        /** 买家保证金，同 [buyerDepositPrice] */
        val buyerDeposit: String get() = buyerDepositPrice

        /** 卖家保证金，同 [sellerDepositPrice] */
        val sellerDeposit: String get() = sellerDepositPrice

        /** 退款金额，同 [refundAmount] */
        val refundPrice: String? get() = refundAmount

        /** 买家订单被扣除的保证金，同 [buyerOrderDeductInfo] */
        val deductInfo: DeductInfo? get() = buyerOrderDeductInfo

        /** 保证金状态 */
        enum class DepositState {
            @Json(name = "unpaid")
            UNPAID,

            @Json(name = "frozen")
            FROZEN,

            @Json(name = "unfrozen")
            UNFROZEN,

            @Json(name = "deducted")
            DEDUCTED
        }

        /** 扣除金额：赔付给对方的部分和平台收取的部分 */
        @JsonClass(generateAdapter = true)
        data class DeductInfo(
            @Json(name = "user_amount") val userAmount: String,
            @Json(name = "platform_amount") val platformAmount: String
        ) {
            /** 扣除的总额：赔付给对方的与平台收取的之和 */
            val deductAmount: String
                get() = userAmount.toBigDecimalOrNull()?.let { user -> platformAmount.toBigDecimalOrNull()?.let { user + it } }?.toPlainString() ?: userAmount

            /** 赔付给对方的金额，同 [userAmount] */
            val compensationAmount: String get() = userAmount
        }
    }

    companion object {
        private val deadlineCountdowns = com.netease.buff.market.model.bargains.Bargain.RequestTimedValues()
        private val manualConfirmCountdowns = com.netease.buff.market.model.bargains.Bargain.RequestTimedValues()

        /** 各订单创建时间（毫秒），按请求发出的时间记下 */
        val timeRecorder = com.netease.buff.market.model.bargains.Bargain.RequestTimedValues()

        /** 各订单人工确认的截止时间（毫秒），按请求发出的时间记下 */
        val confirmTimeRecorder = com.netease.buff.market.model.bargains.Bargain.RequestTimedValues()

        /** 各订单当前步骤的剩余时限（毫秒），自请求发出时算起 */
        fun deadlineCountdowns() = deadlineCountdowns

        /** 各订单人工确认的剩余时限（毫秒），自请求发出时算起 */
        fun manualConfirmCountdowns() = manualConfirmCountdowns
    }
}
