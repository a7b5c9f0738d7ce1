/*
 * Converts a BillOrder to and from a JSON object with Moshi, mapping each snake_case key to one
 * constructor argument or one mutable property. fromJson reads the keys in any order into locals.
 * It records which optional keys appeared as cleared bits in three Int masks. It then either calls
 * the primary constructor directly or calls the Kotlin defaults constructor through reflection, so
 * absent keys keep BillOrder's own defaults. The four __android_ keys are not constructor
 * arguments and are assigned after construction. toJson writes every key back in the same order as
 * the options list, and the only state shared between calls is the cached reflective constructor.
 */
package com.netease.buff.market.model

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.market.model.manualConfirm.ManualConfirmData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import order.OrderDescriptor
import order.OrderType
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [BillOrder].
 */
internal class BillOrderJsonAdapter(moshi: Moshi) : JsonAdapter<BillOrder>() {
    /**
     * The position of each name here is the number selectName returns for it, so "appid" yields 0
     * and "__android_package_goods" yields 91, matching the when branches in fromJson. Inserting,
     * removing or reordering a name shifts every later index and silently routes values into the
     * wrong locals, so this list and the branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appid", "game", "asset_info",
            "asset_extra", "buyer_id", "buyer_cookie_invalid", "buyer_pay_time", "buyer_cancel_timeout",
            "buyer_send_offer_timeout", "can_replace_asset", "coupon_info", "coupon_infos",
            "receive_expire_timeout", "created_at", "deliver_expire_timeout", "deliver_expire_time",
            "error_text", "fee", "fail_confirm", "goods_id", "has_sent_offer", "has_bargain", "id",
            "is_seller_asked_to_send_offer", "mode", "original_price", "pay_method", "pay_method_text",
            "price", "price_with_pay_fee", "progress", "sell_order_id", "seller_id", "seller_can_cancel",
            "seller_cookie_invalid", "state", "state_text", "trade_offer_url", "tradeofferid", "transact_time",
            "updated_at", "pay_expire_timeout", "type", "income", "sell_price", "real_price", "pay_channel_fee",
            "list_page_price", "reward_points", "avg_paintwear", "preview_asset_infos", "asset_count",
            "highest_price_goods_id", "can_change_fee_discount_coupon", "can_show_fee_discount_coupon",
            "batch_order_id", "manual_confirm", "is_p2p", "paying_order_id", "order_type", "rent_order",
            "rent_unit_price", "rent_in_day", "total_price", "total_rent_price", "security_price", "return_time",
            "real_income", "can_delay", "show_feedback", "information_fee", "can_return", "show_partner_steam_info",
            "rent_paying_method", "flow_list", "return_timeout", "to_punish_timeout", "auto_buy_out_timeout",
            "real_return_time", "real_buy_out_time", "rented_day", "can_voice_call", "is_free_playing",
            "auction_info", "buyer_steamid", "buyer_steamid_text", "seller_steamid", "seller_steamid_text",
            "__android_goods", "__android_buyer", "__android_seller", "__android_package_goods")

    /**
     * One adapter instance serves every non-null String key: appid, game, fee, goods_id, id and
     * price all read through it. A JSON null still comes back as null, which is why each of those
     * branches adds its own unexpectedNull throw.
     */
    private val appIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")

    private val assetInfoAdapter: JsonAdapter<AssetInfo> = moshi.adapter(AssetInfo::class.java, emptySet(),
            "assetInfo")

    private val assetExtraRemarkAdapter: JsonAdapter<AssetExtraRemark> = moshi.adapter(AssetExtraRemark::class.java,
            emptySet(), "assetExtraRemark")

    /**
     * Shared by every nullable String key, for example error_text, mode, state_text, seller_id and
     * the steam id fields, so a JSON null is simply stored as null.
     */
    private val buyerUidAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "buyerUid")

    /**
     * The boxed Boolean type keeps null distinct from false. It is reused for every optional flag
     * whose property is nullable, such as can_replace_asset, has_bargain and is_p2p.
     */
    private val buyerCookieExpiredAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "buyerCookieExpired")

    /**
     * Reads every nullable Long key, covering buyer_pay_time, all the timeout keys, transact_time,
     * updated_at and the rent return and buy-out times.
     */
    private val buyerPaidTimeSecondsAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "buyerPaidTimeSeconds")

    private val couponInfoAdapter: JsonAdapter<BillOrderCouponInfo?> = moshi.adapter(BillOrderCouponInfo::class.java,
            emptySet(), "couponInfo")

    /**
     * Each element is a free-form map, so nested values are whatever Moshi's Object adapter
     * produces, such as strings, booleans, Double numbers, lists and maps.
     */
    private val couponInfosAdapter: JsonAdapter<List<Map<String, Any?>>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java,
            String::class.java, Any::class.java)), emptySet(), "couponInfos")

    /**
     * This primitive long adapter is used for the two non-null Long keys, created_at and
     * deliver_expire_timeout. Both branches that use it guard the result against a JSON null.
     */
    private val creationTimeSecondsAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "creationTimeSeconds")

    private val failConfirmAdapter: JsonAdapter<PromptTextConfig?> = moshi.adapter(PromptTextConfig::class.java,
            emptySet(), "failConfirm")

    private val stateAdapter: JsonAdapter<OrderDescriptor?> = moshi.adapter(OrderDescriptor::class.java, emptySet(),
            "state")

    private val pointsRewardedAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "pointsRewarded")

    private val packagePreviewAssetAdapter: JsonAdapter<List<AssetInfo>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, AssetInfo::class.java), emptySet(), "packagePreviewAsset")

    /**
     * Primitive int used only for asset_count. The local it fills starts at 0 so that it has a
     * value even when the key is absent.
     */
    private val packageAssetCountAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "packageAssetCount")

    /**
     * Primitive boolean shared by every non-null flag: the two fee discount coupon flags,
     * can_delay, show_feedback, can_return, show_partner_steam_info, can_voice_call and
     * is_free_playing.
     */
    private val canChangeFeeDiscountCouponAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "canChangeFeeDiscountCoupon")

    private val manualConfirmInfoAdapter: JsonAdapter<ManualConfirmData?> = moshi.adapter(ManualConfirmData::class.java,
            emptySet(), "manualConfirmInfo")

    private val orderTypeAdapter: JsonAdapter<OrderType?> = moshi.adapter(OrderType::class.java, emptySet(),
            "orderTypeV2")

    private val rentOrderAdapter: JsonAdapter<RentOrder?> = moshi.adapter(RentOrder::class.java, emptySet(),
            "rentOrder")

    /**
     * Nullable Double shared by the rent money fields: rent_unit_price, total_price,
     * total_rent_price, security_price and real_income.
     */
    private val rentUnitPriceAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
            "rentUnitPrice")

    private val rentStateFlowListAdapter: JsonAdapter<List<BillOrderRentStateProcess>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, BillOrderRentStateProcess::class.java), emptySet(),
            "rentStateFlowList")

    private val auctionInfoAdapter: JsonAdapter<BillOrder.AuctionInfo?> = moshi.adapter(
            BillOrder.AuctionInfo::class.java, emptySet(), "auctionInfo")

    private val goodsAdapter: JsonAdapter<Goods?> = moshi.adapter(Goods::class.java, emptySet(), "goods")

    /**
     * The same BasicUser adapter reads and writes both __android_buyer and __android_seller.
     */
    private val buyerAdapter: JsonAdapter<BasicUser?> = moshi.adapter(BasicUser::class.java, emptySet(), "buyer")

    /**
     * Reads __android_package_goods. Unlike the other __android_ keys, its branch rejects a JSON
     * null.
     */
    private val packageAssetsAdapter: JsonAdapter<List<MelnoTecDetailItem>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, MelnoTecDetailItem::class.java), emptySet(),
            "packageAssets")

    @Volatile
    private var cachedConstructor: Constructor<BillOrder>? = null

    /**
     * Builds a BillOrder from one JSON object. Locals gather values as keys arrive, and masks
     * record which defaulted parameters were supplied. The locals are passed to the constructor
     * purely by position, so their order in the calls below must match BillOrder's parameter
     * order, whatever the locals are named. Required keys throw unexpectedNull when their value is
     * JSON null and missingProperty when the key never appears.
     */
    override fun fromJson(reader: JsonReader): BillOrder {

        // appId
        var appId: String? = null
        // gameId
        var gameId: String? = null
        // assetInfo
        var assetInfo: AssetInfo? = null
        // assetExtraRemark
        var assetExtraRemark: AssetExtraRemark? = null
        // buyerUid
        var buyerUid: String? = null
        // buyerCookieExpired
        var buyerCookieExpired: Boolean? = null
        // buyerPaidTimeSeconds
        var buyerPaidTimeSeconds: Long? = null
        // This local and the next two have no marker comment. They still feed constructor
        // parameters in declaration order, after buyerPaidTimeSeconds.
        var buyerCancelTimeSeconds: Long? = null
        var buyerSendOfferTimeSeconds: Long? = null
        var canReplaceAsset: Boolean? = null
        var couponInfo: BillOrderCouponInfo? = null
        // couponInfos
        var couponInfos: List<Map<String, Any?>>? = null
        var receiveExpireTimeout: Long? = null
        // creationTimeSeconds
        var creationTimeSeconds: Long? = null
        // This is a primitive Long, so it starts at 0L as a placeholder. If deliver_expire_timeout
        // is absent, its mask bit stays set and the defaults constructor replaces the 0L with
        // BillOrder's own default.
        var deliverExpireTimeout: Long = 0L
        var deliverExpireTime: Long? = null
        var errorReason: String? = null
        // commissionFee
        var commissionFee: String? = null
        // Each nullable local starts as null, so a missing key and an explicit JSON null look the
        // same here. Only the mask bit tells them apart.
        var failConfirmConfig: PromptTextConfig? = null
        // goodsId
        var goodsId: String? = null
        var sellerHasSentOffer: Boolean? = null
        var isBargin: Boolean? = null
        var orderId: String? = null
        var sellerAskedToSendOffer: Boolean? = null
        var tradePhase: String? = null
        var originalPrice: String? = null
        var payMethod: String? = null
        var payMethodText: String? = null
        var purchasePriceText: String? = null
        var purchasePriceWithFeeText: String? = null
        var orderProgressText: String? = null
        var sellOrderId: String? = null
        var sellerId: String? = null
        var sellerCanCancel: Boolean? = null
        var sellerCookieExpired: Boolean? = null
        // Filled through the OrderDescriptor adapter from the "state" key. How that type parses
        // the value is decided by its own adapter, not here.
        var orderState: OrderDescriptor? = null
        var stateText: String? = null
        var tradeOfferUrl: String? = null
        var tradeOfferId: String? = null
        var transactTime: Long? = null
        var updatedTimeSeconds: Long? = null
        var payExpireTimeout: Long? = null
        var type: String? = null
        var income: String? = null
        var sellPrice: String? = null
        var realPrice: String? = null
        var payChannelFee: String? = null
        var listPagePrice: String? = null
        // pointsRewarded
        var rewardPoints: Int? = null
        var avgPaintwear: String? = null
        // packagePreviewAsset
        var previewAssetInfos: List<AssetInfo>? = null
        // packageAssetCount
        var assetCount: Int = 0
        var highestPriceGoodsId: String? = null
        // canChangeFeeDiscountCoupon
        var canChangeFeeDiscountCoupon: Boolean = false
        // The primitive flags from here down start as false placeholders. Each takes its real
        // value only when its key is present, and otherwise the mask lets the constructor apply
        // its default.
        var canShowFeeDiscountCoupon: Boolean = false
        var batchOrderId: String? = null
        var manualConfirm: ManualConfirmData? = null
        var isP2p: Boolean? = null
        var payingOrderId: String? = null
        // orderTypeV2
        var orderType: OrderType? = null
        var rentOrder: RentOrder? = null
        // rentUnitPrice
        var rentUnitPrice: Double? = null
        // The rent-related locals reuse the shared Int, Double and Long adapters, so their null
        // handling matches the other nullable numeric fields.
        var rentInDay: Int? = null
        var totalPrice: Double? = null
        var totalRentPrice: Double? = null
        var securityPrice: Double? = null
        var returnTime: Long? = null
        var realIncome: Double? = null
        var canDelay: Boolean = false
        var showFeedback: Boolean = false
        var informationFee: String? = null
        var canReturn: Boolean = false
        var showPartnerSteamInfo: Boolean = false
        var rentPayingMethod: String? = null
        // rentStateFlowList
        var rentStateFlowList: List<BillOrderRentStateProcess>? = null
        var returnTimeout: Long? = null
        var toPunishTimeout: Long? = null
        var autoBuyOutTimeout: Long? = null
        var realReturnTime: Long? = null
        var realBuyOutTime: Long? = null
        var rentedDay: Int? = null
        // canVoiceCall
        var canVoiceCall: Boolean = false
        var isFreePlaying: Boolean = false
        // auctionInfo
        var auctionInfo: BillOrder.AuctionInfo? = null
        var buyerSteamId: String? = null
        var buyerSteamIdText: String? = null
        var sellerSteamId: String? = null
        var sellerSteamIdText: String? = null
        // goods
        var assigned_goods: Goods? = null
        // This flag records that __android_goods appeared at all, separately from its value. A
        // present key with a JSON null can then clear goods, while an absent key leaves whatever
        // the constructor set.
        var goods_delegated: Boolean = false
        // buyer
        var android_buyer: BasicUser? = null
        // Same presence-tracking scheme as goods_delegated, here for the __android_buyer key.
        var buyer_assigned = false
        var android_seller: BasicUser? = null
        // Same presence-tracking scheme as goods_delegated, here for the __android_seller key.
        var seller_assigned = false

        // Stays null when __android_package_goods is absent, and the property set by the
        // constructor is then kept.
        var packageAssets: List<MelnoTecDetailItem>? = null

        // Each mask starts with all 32 bits set, and each optional key clears its own bit when
        // read. In the Kotlin defaults constructor a set bit means "use the default for this
        // parameter". mask0 covers parameters 0 to 31, mask1 covers 32 to 63 and mask2 covers the
        // rest.
        var mask0 = -1
        var mask1 = -1
        var mask2 = -1

        // Throws if the next token is not an object start, so only a JSON object can become a
        // BillOrder.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the next name against the prepared options and returns its
            // index, or -1 when the name is not in the list.
            when (reader.selectName(options)) {
                // Required key: a JSON null throws here at once. If the key is absent, the
                // missingProperty check at construction time throws instead.
                0 -> {
                    // appId
                    appId = appIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appid", reader)
                }
                // game reuses the appid String adapter, and it is required in the same way as
                // appid.
                1 -> {
                    // gameId
                    gameId = appIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId", "game", reader)
                }
                2 -> {
                    // assetInfo
                    assetInfo = assetInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("assetInfo", "asset_info", reader)
                }
                // First optional key. Clearing bit 0x8 turns mask0 from -1 into -9, which marks
                // parameter 3 as supplied. Bits 0 to 2 belong to the required appid, game and
                // asset_info parameters and are never cleared.
                3 -> {
                    // assetExtraRemark
                    assetExtraRemark = assetExtraRemarkAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    // buyerUid
                    buyerUid = buyerUidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    // buyerCookieExpired
                    buyerCookieExpired = buyerCookieExpiredAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    // buyerPaidTimeSeconds
                    buyerPaidTimeSeconds = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                // Parameter 7 takes its value from buyer_cancel_timeout through the shared
                // nullable Long adapter and clears bit 0x80.
                7 -> {
                    buyerCancelTimeSeconds = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    buyerSendOfferTimeSeconds = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    canReplaceAsset = buyerCookieExpiredAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    couponInfo = couponInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    // couponInfos
                    couponInfos = couponInfosAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    receiveExpireTimeout = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                // Required and primitive: a JSON null throws, and a missing key is caught by the
                // missingProperty check before the constructor call. No mask bit is cleared for
                // this parameter.
                13 -> {
                    // creationTimeSeconds
                    creationTimeSeconds = creationTimeSecondsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("creationTimeSeconds", "created_at", reader)
                }
                // A null value throws, but the error names the property
                // originalDeliveryTimeoutSeconds rather than the local. Reading any number clears
                // bit 0x4000, so the value read replaces the 0L placeholder.
                14 -> {
                    deliverExpireTimeout = creationTimeSecondsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("originalDeliveryTimeoutSeconds", "deliver_expire_timeout",
                                    reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    deliverExpireTime = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                16 -> {
                    errorReason = buyerUidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                // A JSON null throws, and a present value clears bit 0x20000. If fee is absent,
                // the local stays null and the bit stays set, so the defaults constructor supplies
                // the value instead.
                17 -> {
                    // commissionFee
                    commissionFee = appIdAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("commissionFee", "fee", reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                18 -> {
                    failConfirmConfig = failConfirmAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                // goods_id is required: a null value throws here, and an absent key throws before
                // construction.
                19 -> {
                    // goodsId
                    goodsId = appIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goodsId", "goods_id", reader)
                }
                20 -> {
                    sellerHasSentOffer = buyerCookieExpiredAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00100000.inv()
                }
                21 -> {
                    isBargin = buyerCookieExpiredAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00200000.inv()
                }
                // The order id is required; the unexpectedNull and missingProperty messages both
                // use "id" as the name.
                22 -> {
                    orderId = appIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                23 -> {
                    sellerAskedToSendOffer = buyerCookieExpiredAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00800000.inv()
                }
                24 -> {
                    tradePhase = buyerUidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01000000.inv()
                }
                25 -> {
                    originalPrice = buyerUidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02000000.inv()
                }
                26 -> {
                    payMethod = buyerUidAdapter.fromJson(reader)
                }
                27 -> {
                    payMethodText = buyerUidAdapter.fromJson(reader)
                }
                // price is handled like fee: a null value throws, and presence clears bit
                // 0x10000000. When the key is absent, the default applies on the reflective path.
                28 -> {
                    purchasePriceText = appIdAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("price", "price", reader)
                    mask0 = mask0 and 0x10000000.inv()
                }
                29 -> {
                    purchasePriceWithFeeText = buyerUidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }
                30 -> {
                    orderProgressText = buyerUidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }
                // Clears bit 31 of mask0. Masking with 0x7fffffff is the same as and-ing with the
                // inverse of 0x80000000, which would be a Long literal in Kotlin and so cannot be
                // used as an Int here.
                31 -> {
                    sellOrderId = buyerUidAdapter.fromJson(reader)
                    mask0 = mask0 and 0x7fffffff
                }
                // Parameter 32 starts the second mask, so its bit numbering begins again at 0x1.
                32 -> {
                    sellerId = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000001.inv()
                }
                33 -> {
                    sellerCanCancel = buyerCookieExpiredAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000002.inv()
                }
                34 -> {
                    sellerCookieExpired = buyerCookieExpiredAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000004.inv()
                }
                35 -> {
                    orderState = stateAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000008.inv()
                }
                36 -> {
                    stateText = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000010.inv()
                }
                37 -> {
                    tradeOfferUrl = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000020.inv()
                }
                38 -> {
                    tradeOfferId = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000040.inv()
                }
                39 -> {
                    transactTime = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000080.inv()
                }
                40 -> {
                    updatedTimeSeconds = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000100.inv()
                }
                41 -> {
                    payExpireTimeout = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000200.inv()
                }
                42 -> {
                    type = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000400.inv()
                }
                43 -> {
                    income = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00000800.inv()
                }
                44 -> {
                    sellPrice = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00001000.inv()
                }
                45 -> {
                    realPrice = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00002000.inv()
                }
                46 -> {
                    payChannelFee = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00004000.inv()
                }
                47 -> {
                    listPagePrice = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00008000.inv()
                }
                48 -> {
                    // pointsRewarded
                    rewardPoints = pointsRewardedAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00010000.inv()
                }
                49 -> {
                    avgPaintwear = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00020000.inv()
                }
                50 -> {
                    // packagePreviewAsset
                    previewAssetInfos = packagePreviewAssetAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00040000.inv()
                }
                // asset_count must be a number when present: a JSON null throws, and a value
                // clears bit 0x80000 of mask1.
                51 -> {
                    // packageAssetCount
                    assetCount = packageAssetCountAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("packageAssetCount", "asset_count", reader)
                    mask1 = mask1 and 0x00080000.inv()
                }
                52 -> {
                    highestPriceGoodsId = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00100000.inv()
                }
                // Both coupon flag branches share the primitive Boolean adapter. Their null errors
                // name canChangeFeeDiscountCoupon and showFeeDiscountCoupon respectively.
                53 -> {
                    // canChangeFeeDiscountCoupon
                    canChangeFeeDiscountCoupon = canChangeFeeDiscountCouponAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("canChangeFeeDiscountCoupon",
                                    "can_change_fee_discount_coupon", reader)
                    mask1 = mask1 and 0x00200000.inv()
                }
                54 -> {
                    canShowFeeDiscountCoupon = canChangeFeeDiscountCouponAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("showFeeDiscountCoupon", "can_show_fee_discount_coupon",
                                    reader)
                    mask1 = mask1 and 0x00400000.inv()
                }
                55 -> {
                    batchOrderId = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x00800000.inv()
                }
                56 -> {
                    manualConfirm = manualConfirmInfoAdapter.fromJson(reader)
                    mask1 = mask1 and 0x01000000.inv()
                }
                57 -> {
                    isP2p = buyerCookieExpiredAdapter.fromJson(reader)
                    mask1 = mask1 and 0x02000000.inv()
                }
                58 -> {
                    payingOrderId = buyerUidAdapter.fromJson(reader)
                    mask1 = mask1 and 0x04000000.inv()
                }
                59 -> {
                    // orderTypeV2
                    orderType = orderTypeAdapter.fromJson(reader)
                    mask1 = mask1 and 0x08000000.inv()
                }
                60 -> {
                    rentOrder = rentOrderAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10000000.inv()
                }
                61 -> {
                    // rentUnitPrice
                    rentUnitPrice = rentUnitPriceAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20000000.inv()
                }
                62 -> {
                    rentInDay = pointsRewardedAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40000000.inv()
                }
                // Clears the last bit of mask1. Keys 32 through 63 each clear one distinct bit, so
                // mask1 reaches 0 only when every one of those keys appeared.
                63 -> {
                    totalPrice = rentUnitPriceAdapter.fromJson(reader)
                    mask1 = mask1 and 0x7fffffff
                }
                // Parameter 64 starts the third mask at bit 0x1.
                64 -> {
                    totalRentPrice = rentUnitPriceAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00000001.inv()
                }
                65 -> {
                    securityPrice = rentUnitPriceAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00000002.inv()
                }
                66 -> {
                    returnTime = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00000004.inv()
                }
                67 -> {
                    realIncome = rentUnitPriceAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00000008.inv()
                }
                // A primitive flag: a JSON null throws under the property name rentRenewable, not
                // under the local's name.
                68 -> {
                    canDelay = canChangeFeeDiscountCouponAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rentRenewable", "can_delay", reader)
                    mask2 = mask2 and 0x00000010.inv()
                }
                69 -> {
                    showFeedback = canChangeFeeDiscountCouponAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("showFeedbackButton", "show_feedback", reader)
                    mask2 = mask2 and 0x00000020.inv()
                }
                70 -> {
                    informationFee = buyerUidAdapter.fromJson(reader)
                }
                71 -> {
                    canReturn = canChangeFeeDiscountCouponAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rentCanReturn", "can_return", reader)
                    mask2 = mask2 and 0x00000080.inv()
                }
                72 -> {
                    showPartnerSteamInfo = canChangeFeeDiscountCouponAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rentShowPartnerSteamInfo", "show_partner_steam_info",
                                    reader)
                    mask2 = mask2 and 0x00000100.inv()
                }
                73 -> {
                    rentPayingMethod = buyerUidAdapter.fromJson(reader)
                }
                74 -> {
                    // rentStateFlowList
                    rentStateFlowList = rentStateFlowListAdapter.fromJson(reader)
                }
                75 -> {
                    returnTimeout = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00000800.inv()
                }
                76 -> {
                    toPunishTimeout = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00001000.inv()
                }
                77 -> {
                    autoBuyOutTimeout = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00002000.inv()
                }
                78 -> {
                    realReturnTime = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00004000.inv()
                }
                79 -> {
                    realBuyOutTime = buyerPaidTimeSecondsAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00008000.inv()
                }
                80 -> {
                    rentedDay = pointsRewardedAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00010000.inv()
                }
                // can_voice_call and is_free_playing read through the primitive Boolean adapter.
                // Each throws on a JSON null, and its mask bit is cleared only on success.
                81 -> {
                    // canVoiceCall
                    canVoiceCall = canChangeFeeDiscountCouponAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("canVoiceCall", "can_voice_call", reader)
                    mask2 = mask2 and 0x00020000.inv()
                }
                82 -> {
                    isFreePlaying = canChangeFeeDiscountCouponAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rentIsFreePlaying", "is_free_playing", reader)
                    mask2 = mask2 and 0x00040000.inv()
                }
                83 -> {
                    // auctionInfo
                    auctionInfo = auctionInfoAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00080000.inv()
                }
                84 -> {
                    buyerSteamId = buyerUidAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00100000.inv()
                }
                85 -> {
                    buyerSteamIdText = buyerUidAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00200000.inv()
                }
                86 -> {
                    sellerSteamId = buyerUidAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00400000.inv()
                }
                87 -> {
                    sellerSteamIdText = buyerUidAdapter.fromJson(reader)
                    mask2 = mask2 and 0x00800000.inv()
                }
                // The presence flag is set even when the value is JSON null. As a result, an
                // explicit null later overwrites the constructor's goods value with null.
                88 -> {
                    // goods
                    assigned_goods = goodsAdapter.fromJson(reader)
                    goods_delegated = true
                }
                89 -> {
                    // buyer
                    android_buyer = buyerAdapter.fromJson(reader)
                    buyer_assigned = true
                }
                90 -> {
                    android_seller = buyerAdapter.fromJson(reader)
                    seller_assigned = true
                }
                // Unlike the other __android_ keys, a JSON null here throws. Only an absent key
                // leaves packageAssets null, and the property then keeps its value from the
                // constructor.
                91 -> {
                    // packageAssets
                    packageAssets = packageAssetsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("packageAssets", "__android_package_goods", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // For an unknown name, selectName does not consume it, so skipName is called
                    // first. skipValue then discards the whole value, including any nested object
                    // or array, and the loop stays aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. Duplicate keys earlier in the object simply overwrite the
        // local with the later value.
        reader.endObject()
        // The fast path is chosen only when all three masks equal these exact values at once,
        // meaning the constructor call can take every argument straight from the locals. Any other
        // combination goes through the reflective defaults constructor.
        val builded: BillOrder = if (mask0 == 206053383 && mask1 == 0 && mask2 == -16775616) {
            // Every defaulted property was present, so the primary constructor can be used directly.
            BillOrder(appId ?: throw Util.missingProperty("appId", "appid", reader),
                      gameId ?: throw Util.missingProperty("gameId", "game", reader),
                      assetInfo ?: throw Util.missingProperty("assetInfo", "asset_info", reader),
                      assetExtraRemark, buyerUid, buyerCookieExpired, buyerPaidTimeSeconds,
                      buyerCancelTimeSeconds, buyerSendOfferTimeSeconds, canReplaceAsset,
                      couponInfo, couponInfos, receiveExpireTimeout,
                      creationTimeSeconds ?: throw Util.missingProperty("creationTimeSeconds", "created_at", reader),
                      deliverExpireTimeout, deliverExpireTime, errorReason, commissionFee as String,
                      failConfirmConfig, goodsId ?: throw Util.missingProperty("goodsId", "goods_id", reader),
                      sellerHasSentOffer, isBargin, orderId ?: throw Util.missingProperty("id", "id", reader),
                      sellerAskedToSendOffer, tradePhase, originalPrice, payMethod,
                      payMethodText, purchasePriceText as String, purchasePriceWithFeeText,
                      orderProgressText, sellOrderId, sellerId, sellerCanCancel,
                      sellerCookieExpired, orderState, stateText, tradeOfferUrl,
                      tradeOfferId, transactTime, updatedTimeSeconds, payExpireTimeout, type,
                      income, sellPrice, realPrice, payChannelFee, listPagePrice,
                      rewardPoints, avgPaintwear, previewAssetInfos, assetCount,
                      highestPriceGoodsId, canChangeFeeDiscountCoupon, canShowFeeDiscountCoupon,
                      batchOrderId, manualConfirm, isP2p, payingOrderId, orderType,
                      rentOrder, rentUnitPrice, rentInDay, totalPrice, totalRentPrice,
                      securityPrice, returnTime, realIncome, canDelay, showFeedback,
                      informationFee, canReturn, showPartnerSteamInfo, rentPayingMethod,
                      rentStateFlowList, returnTimeout, toPunishTimeout, autoBuyOutTimeout,
                      realReturnTime, realBuyOutTime, rentedDay, canVoiceCall, isFreePlaying,
                      auctionInfo, buyerSteamId, buyerSteamIdText, sellerSteamId,
                      sellerSteamIdText)
        } else {
            // This is the synthetic Kotlin constructor: the declared parameter types in order,
            // then three primitive Int masks, then the marker type. Its lookup is paid once per
            // adapter instance, because the result is cached.
            val localConstructor: Constructor<BillOrder> = cachedConstructor
                    ?: BillOrder::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                            AssetInfo::class.java, AssetExtraRemark::class.java, String::class.java,
                            Boolean::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                            Long::class.javaObjectType, Boolean::class.javaObjectType,
                            BillOrderCouponInfo::class.java, List::class.java, Long::class.javaObjectType,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaObjectType,
                            String::class.java, String::class.java, PromptTextConfig::class.java,
                            String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                            String::class.java, Boolean::class.javaObjectType, String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                            OrderDescriptor::class.java, String::class.java, String::class.java,
                            String::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
                            Long::class.javaObjectType, String::class.java, String::class.java,
                            String::class.java, String::class.java, String::class.java, String::class.java,
                            Int::class.javaObjectType, String::class.java, List::class.java,
                            Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
                            Boolean::class.javaPrimitiveType, String::class.java, ManualConfirmData::class.java,
                            Boolean::class.javaObjectType, String::class.java, OrderType::class.java,
                            RentOrder::class.java, Double::class.javaObjectType, Int::class.javaObjectType,
                            Double::class.javaObjectType, Double::class.javaObjectType,
                            Double::class.javaObjectType, Long::class.javaObjectType, Double::class.javaObjectType,
                            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                            String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                            String::class.java, List::class.java, Long::class.javaObjectType,
                            Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                            Long::class.javaObjectType, Int::class.javaObjectType,
                            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                            BillOrder.AuctionInfo::class.java, String::class.java, String::class.java,
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Stored only after a successful lookup. If getDeclaredConstructor throws,
                        // nothing is cached and the next parse tries again.
                        cachedConstructor = it
                    }

            // The required properties are checked here exactly as on the fast path. The three
            // masks go in after the last property, and null fills the marker slot. Wherever a mask
            // bit is still set, the constructor ignores the argument passed and uses BillOrder's
            // default.
            localConstructor.newInstance(appId ?: throw Util.missingProperty("appId", "appid", reader),
                                         gameId ?: throw Util.missingProperty("gameId", "game", reader),
                                         assetInfo
                                         ?: throw Util.missingProperty("assetInfo", "asset_info", reader),
                                         assetExtraRemark, buyerUid, buyerCookieExpired, buyerPaidTimeSeconds,
                                         buyerCancelTimeSeconds, buyerSendOfferTimeSeconds, canReplaceAsset,
                                         couponInfo, couponInfos, receiveExpireTimeout,
                                         creationTimeSeconds
                                         ?: throw Util.missingProperty("creationTimeSeconds", "created_at",
                                                                       reader),
                                         deliverExpireTimeout, deliverExpireTime, errorReason, commissionFee,
                                         failConfirmConfig, goodsId
                                         ?: throw Util.missingProperty("goodsId", "goods_id", reader),
                                         sellerHasSentOffer, isBargin, orderId
                                         ?: throw Util.missingProperty("id", "id", reader),
                                         sellerAskedToSendOffer, tradePhase, originalPrice, payMethod,
                                         payMethodText, purchasePriceText, purchasePriceWithFeeText,
                                         orderProgressText, sellOrderId, sellerId, sellerCanCancel,
                                         sellerCookieExpired, orderState, stateText, tradeOfferUrl,
                                         tradeOfferId, transactTime, updatedTimeSeconds, payExpireTimeout, type,
                                         income, sellPrice, realPrice, payChannelFee, listPagePrice,
                                         rewardPoints, avgPaintwear, previewAssetInfos, assetCount,
                                         highestPriceGoodsId, canChangeFeeDiscountCoupon, canShowFeeDiscountCoupon,
                                         batchOrderId, manualConfirm, isP2p, payingOrderId, orderType,
                                         rentOrder, rentUnitPrice, rentInDay, totalPrice, totalRentPrice,
                                         securityPrice, returnTime, realIncome, canDelay, showFeedback,
                                         informationFee, canReturn, showPartnerSteamInfo, rentPayingMethod,
                                         rentStateFlowList, returnTimeout, toPunishTimeout, autoBuyOutTimeout,
                                         realReturnTime, realBuyOutTime, rentedDay, canVoiceCall, isFreePlaying,
                                         auctionInfo, buyerSteamId, buyerSteamIdText, sellerSteamId,
                                         sellerSteamIdText, mask0, mask1, mask2, null)
        }

        // These properties are assigned after construction, so they require BillOrder to expose
        // them as mutable. Each is overwritten only when its key was present in the JSON.
        if (goods_delegated) builded.goods = assigned_goods
        if (buyer_assigned) builded.buyer = android_buyer
        if (seller_assigned) builded.seller = android_seller
        // packageAssets cannot be null here when the key was present, because its branch throws on
        // null. This line therefore replaces the property only when __android_package_goods
        // supplied a list.
        builded.packageAssets = packageAssets ?: builded.packageAssets

        return builded
    }

    /**
     * Writes one JSON object containing every key in the options list, in the same order, using
     * the same shared adapters that fromJson uses.
     */
    override fun toJson(writer: JsonWriter, value_: BillOrder?) {
        // A null BillOrder cannot be written directly. Callers wanting null support wrap this
        // adapter with nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Nullable properties are written as JSON null, which the writer drops together with its
        // name unless serializeNulls is enabled.
        writer.beginObject()
        writer.name("appid")
        appIdAdapter.toJson(writer, value_.appId)
        writer.name("game")
        appIdAdapter.toJson(writer, value_.gameId)
        writer.name("asset_info")
        assetInfoAdapter.toJson(writer, value_.assetInfo)
        writer.name("asset_extra")
        assetExtraRemarkAdapter.toJson(writer, value_.assetExtraRemark)
        writer.name("buyer_id")
        buyerUidAdapter.toJson(writer, value_.buyerUid)
        writer.name("buyer_cookie_invalid")
        buyerCookieExpiredAdapter.toJson(writer, value_.buyerCookieExpired)
        writer.name("buyer_pay_time")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.buyerPaidTimeSeconds)
        writer.name("buyer_cancel_timeout")
        // The JSON key and the BillOrder property name differ here, so reading and writing go
        // through different names. buyer_cancel_timeout maps to buyerCancelTimeoutSeconds.
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.buyerCancelTimeoutSeconds)
        writer.name("buyer_send_offer_timeout")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.buyerSendOfferTimeoutSeconds)
        writer.name("can_replace_asset")
        buyerCookieExpiredAdapter.toJson(writer, value_.canReplaceAsset)
        writer.name("coupon_info")
        couponInfoAdapter.toJson(writer, value_.couponInfo)
        writer.name("coupon_infos")
        couponInfosAdapter.toJson(writer, value_.couponInfos)
        writer.name("receive_expire_timeout")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.receiveExpireTimeoutSeconds)
        writer.name("created_at")
        creationTimeSecondsAdapter.toJson(writer, value_.creationTimeSeconds)
        writer.name("deliver_expire_timeout")
        // deliver_expire_timeout is written from originalDeliveryTimeoutSeconds, the property
        // named in the null error of fromJson.
        creationTimeSecondsAdapter.toJson(writer, value_.originalDeliveryTimeoutSeconds)
        writer.name("deliver_expire_time")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.deliverExpireTimeSeconds)
        writer.name("error_text")
        buyerUidAdapter.toJson(writer, value_.errorText)
        writer.name("fee")
        appIdAdapter.toJson(writer, value_.commissionFee)
        writer.name("fail_confirm")
        failConfirmAdapter.toJson(writer, value_.failConfirm)
        writer.name("goods_id")
        appIdAdapter.toJson(writer, value_.goodsId)
        writer.name("has_sent_offer")
        buyerCookieExpiredAdapter.toJson(writer, value_.hasSentOffer)
        writer.name("has_bargain")
        buyerCookieExpiredAdapter.toJson(writer, value_.hasBargain)
        writer.name("id")
        appIdAdapter.toJson(writer, value_.id)
        writer.name("is_seller_asked_to_send_offer")
        buyerCookieExpiredAdapter.toJson(writer, value_.sellerAskedToSendOffer)
        writer.name("mode")
        buyerUidAdapter.toJson(writer, value_.mode)
        writer.name("original_price")
        buyerUidAdapter.toJson(writer, value_.originalPrice)
        writer.name("pay_method")
        buyerUidAdapter.toJson(writer, value_.payMethod)
        writer.name("pay_method_text")
        buyerUidAdapter.toJson(writer, value_.payMethodText)
        writer.name("price")
        appIdAdapter.toJson(writer, value_.price)
        writer.name("price_with_pay_fee")
        buyerUidAdapter.toJson(writer, value_.priceWithPayFee)
        writer.name("progress")
        buyerUidAdapter.toJson(writer, value_.progress)
        writer.name("sell_order_id")
        buyerUidAdapter.toJson(writer, value_.sellOrderId)
        writer.name("seller_id")
        buyerUidAdapter.toJson(writer, value_.sellerUid)
        writer.name("seller_can_cancel")
        buyerCookieExpiredAdapter.toJson(writer, value_.sellerCanCancel)
        writer.name("seller_cookie_invalid")
        buyerCookieExpiredAdapter.toJson(writer, value_.sellerCookieExpired)
        writer.name("state")
        stateAdapter.toJson(writer, value_.state)
        writer.name("state_text")
        buyerUidAdapter.toJson(writer, value_.stateText)
        writer.name("trade_offer_url")
        buyerUidAdapter.toJson(writer, value_.tradeOfferUrl)
        writer.name("tradeofferid")
        buyerUidAdapter.toJson(writer, value_.tradeOfferId)
        writer.name("transact_time")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.transactTimeSeconds)
        writer.name("updated_at")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.updatedTimeSeconds)
        writer.name("pay_expire_timeout")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.payExpireTimeoutSeconds)
        writer.name("type")
        buyerUidAdapter.toJson(writer, value_.type)
        writer.name("income")
        buyerUidAdapter.toJson(writer, value_.income)
        writer.name("sell_price")
        buyerUidAdapter.toJson(writer, value_.sellPrice)
        writer.name("real_price")
        buyerUidAdapter.toJson(writer, value_.realPrice)
        writer.name("pay_channel_fee")
        buyerUidAdapter.toJson(writer, value_.payChannelFee)
        writer.name("list_page_price")
        buyerUidAdapter.toJson(writer, value_.listPagePrice)
        writer.name("reward_points")
        pointsRewardedAdapter.toJson(writer, value_.pointsRewarded)
        writer.name("avg_paintwear")
        buyerUidAdapter.toJson(writer, value_.averagePaintWear)
        writer.name("preview_asset_infos")
        packagePreviewAssetAdapter.toJson(writer, value_.packagePreviewAsset)
        writer.name("asset_count")
        packageAssetCountAdapter.toJson(writer, value_.packageAssetCount)
        writer.name("highest_price_goods_id")
        buyerUidAdapter.toJson(writer, value_.highestPriceGoodsId)
        writer.name("can_change_fee_discount_coupon")
        canChangeFeeDiscountCouponAdapter.toJson(writer, value_.canChangeFeeDiscountCoupon)
        writer.name("can_show_fee_discount_coupon")
        canChangeFeeDiscountCouponAdapter.toJson(writer, value_.showFeeDiscountCoupon)
        writer.name("batch_order_id")
        buyerUidAdapter.toJson(writer, value_.batchOrderId)
        writer.name("manual_confirm")
        manualConfirmInfoAdapter.toJson(writer, value_.manualConfirmInfo)
        writer.name("is_p2p")
        buyerCookieExpiredAdapter.toJson(writer, value_.isP2p)
        writer.name("paying_order_id")
        buyerUidAdapter.toJson(writer, value_.payingOrderId)
        writer.name("order_type")
        orderTypeAdapter.toJson(writer, value_.orderTypeV2)
        writer.name("rent_order")
        rentOrderAdapter.toJson(writer, value_.rentOrder)
        writer.name("rent_unit_price")
        rentUnitPriceAdapter.toJson(writer, value_.rentUnitPrice)
        writer.name("rent_in_day")
        pointsRewardedAdapter.toJson(writer, value_.rentInDay)
        writer.name("total_price")
        // The rent totals map from differently named properties: total_price comes from
        // rentTotalPrice and total_rent_price from rentPrice.
        rentUnitPriceAdapter.toJson(writer, value_.rentTotalPrice)
        writer.name("total_rent_price")
        rentUnitPriceAdapter.toJson(writer, value_.rentPrice)
        writer.name("security_price")
        rentUnitPriceAdapter.toJson(writer, value_.rentSecurityPrice)
        writer.name("return_time")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.rentReturnTime)
        writer.name("real_income")
        rentUnitPriceAdapter.toJson(writer, value_.rentRealIncome)
        writer.name("can_delay")
        canChangeFeeDiscountCouponAdapter.toJson(writer, value_.rentRenewable)
        writer.name("show_feedback")
        canChangeFeeDiscountCouponAdapter.toJson(writer, value_.showFeedbackButton)
        writer.name("information_fee")
        buyerUidAdapter.toJson(writer, value_.rentInformationFee)
        writer.name("can_return")
        canChangeFeeDiscountCouponAdapter.toJson(writer, value_.rentCanReturn)
        writer.name("show_partner_steam_info")
        canChangeFeeDiscountCouponAdapter.toJson(writer, value_.rentShowPartnerSteamInfo)
        writer.name("rent_paying_method")
        buyerUidAdapter.toJson(writer, value_.rentPayingMethod)
        writer.name("flow_list")
        rentStateFlowListAdapter.toJson(writer, value_.rentStateFlowList)
        writer.name("return_timeout")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.rentReturnTimeout)
        writer.name("to_punish_timeout")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.rentToPunishTimeout)
        writer.name("auto_buy_out_timeout")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.rentAutoBuyOutTimeout)
        writer.name("real_return_time")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.rentRealReturnTime)
        writer.name("real_buy_out_time")
        buyerPaidTimeSecondsAdapter.toJson(writer, value_.rentRealBuyOutTime)
        writer.name("rented_day")
        pointsRewardedAdapter.toJson(writer, value_.rentedDay)
        writer.name("can_voice_call")
        canChangeFeeDiscountCouponAdapter.toJson(writer, value_.canVoiceCall)
        writer.name("is_free_playing")
        canChangeFeeDiscountCouponAdapter.toJson(writer, value_.rentIsFreePlaying)
        writer.name("auction_info")
        auctionInfoAdapter.toJson(writer, value_.auctionInfo)
        writer.name("buyer_steamid")
        buyerUidAdapter.toJson(writer, value_.buyerSteamId)
        writer.name("buyer_steamid_text")
        buyerUidAdapter.toJson(writer, value_.buyerSteamIdText)
        writer.name("seller_steamid")
        buyerUidAdapter.toJson(writer, value_.sellerSteamId)
        writer.name("seller_steamid_text")
        buyerUidAdapter.toJson(writer, value_.sellerSteamIdText)
        // These four keys are written only so that a round trip through fromJson can restore
        // goods, buyer, seller and packageAssets, which are set after construction rather than
        // passed to the constructor.
        writer.name("__android_goods")
        goodsAdapter.toJson(writer, value_.goods)
        writer.name("__android_buyer")
        buyerAdapter.toJson(writer, value_.buyer)
        writer.name("__android_seller")
        buyerAdapter.toJson(writer, value_.seller)
        writer.name("__android_package_goods")
        packageAssetsAdapter.toJson(writer, value_.packageAssets)
        // Closes the object. The writer's nesting checks fail if any nested adapter left an object
        // or array open.
        writer.endObject()
    }

    /**
     * The capacity of 31 matches the result exactly: "GeneratedJsonAdapter(" has 21 characters,
     * "BillOrder" has 9 and ")" has 1.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("BillOrder").append(')')
    }
}
