/*
 * Converts SellOrder values to and from JSON objects through Moshi. The constructor resolves one
 * delegate adapter per value type from the Moshi instance, and both fromJson and toJson reuse
 * these adapters. fromJson reads keys in any order and matches each against the options table by
 * index. It stores the value in a local and records which defaulted constructor parameters
 * appeared in two bit masks. It then builds the object with the plain constructor when nothing
 * needs a default, or otherwise with a reflective constructor that applies Kotlin defaults, and
 * afterwards assigns the properties that lie outside the constructor. toJson writes every key back
 * in the options order.
 */
package com.netease.buff.market.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import selling.LocalSellingType
import model.BidDetailItem.StateColor
import order.OrderType
import java.lang.reflect.Constructor

/**
 * Takes the Moshi instance only to look up delegate adapters at construction time and keeps no
 * reference to it afterwards.
 */
class SellOrderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SellOrder>() {
    /**
     * The position of each name is the index that selectName returns, and it picks the matching
     * branch in fromJson. For indexes 0 to 58 that position is also the SellOrder constructor
     * parameter position, and therefore the mask bit: index i uses mask0 bit i when i is below 32,
     * or mask1 bit i−32 otherwise. Inserting or reordering names shifts all three together, so the
     * when branches and the bit numbers must change with them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("appid",
        "asset_info", "created_at", "description", "game", "goods_id", "id",
        "mode", "price", "state", "tradable_cooldown", "can_bargain",
        "allow_bargain", "allow_bargain_chat", "can_bargain_chat",
        "cannot_bargain_reason", "bookmarked", "supported_pay_methods",
        "updated_at", "user_id", "income", "original_price", "coupon_infos",
        "tag", "asset_extra", "paintwear", "reference_price",
        "preview_asset_infos", "asset_count", "unit_price", "fold_asset_count",
        "fold_unique_key", "reduce_amount_desc", "sticker_premium",
        "browse_time", "rent_order", "order_type", "is_renting", "bid_count",
        "buyer_count", "end_time", "end_time_text", "bookmark_count",
        "view_count", "starting_price", "buy_out_price", "buyer_deposit_price",
        "seller_deposit_price", "max_bid_price", "state_text", "state_color",
        "bid_price_step", "bid_text", "tag_list", "auction_timeout", "buyer",
        "auction_discount", "user_steamid", "cool_down_time",
        "state_may_be_modify", "__android_goods", "__android_seller",
        "__android_package_goods", "__local_selling_type", "auction_state", "selling_status",
        "sell_num", "review_state")

    /**
     * Read through the required-string keys (appid, game, goods_id, id, mode, price, state,
     * user_id, state_may_be_modify); fromJson throws on a JSON null for every one of them.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "appId")

    private val assetInfoAdapter: JsonAdapter<AssetInfo> =
        moshi.adapter(AssetInfo::class.java, emptySet(), "assetInfo")

    /**
     * Serves created_at and updated_at, which map to non-null Long locals, so a JSON null read
     * here is rejected in fromJson.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "creationTimeSeconds")

    /**
     * Same String type as stringAdapter, but held as nullable so its results pass straight into
     * nullable constructor parameters without a null check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "userDescription")

    private val notesAdapter: JsonAdapter<MarketGoodsSellOrderNote?> =
        moshi.adapter(MarketGoodsSellOrderNote::class.java, emptySet(), "notes")

    /**
     * javaObjectType asks for the boxed Boolean, so a JSON null can be stored. It is shared by
     * can_bargain, allow_bargain, allow_bargain_chat, can_bargain_chat, bookmarked and is_renting.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "bargainable")

    /**
     * Types.newParameterizedType builds the full List<String> type, so Moshi chooses a list
     * adapter with String elements rather than a raw list adapter.
     */
    private val stringListAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "supportedPayMethods")

    /**
     * Each coupon entry is a string-keyed map with Any values, so Moshi's standard object handling
     * decides the value types (for example, JSON numbers come back as Double).
     */
    private val couponInfosAdapter: JsonAdapter<List<Map<String, Any>>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java,
            String::class.java, Any::class.java)), emptySet(), "couponInfos")

    private val assetExtraRemarkAdapter: JsonAdapter<AssetExtraRemark?> =
        moshi.adapter(AssetExtraRemark::class.java, emptySet(), "assetExtraRemark")

    /**
     * Decodes preview_asset_infos element by element through the AssetInfo adapter.
     */
    private val assetInfoListAdapter: JsonAdapter<List<AssetInfo>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, AssetInfo::class.java), emptySet(),
            "packagePreviewAsset")

    /**
     * Primitive int adapter used only for asset_count; a JSON null is rejected because the target
     * parameter is a primitive.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "packageAssetCount")

    /**
     * Boxed Int shared by fold_asset_count, bid_count, buyer_count and sell_num, all of which may
     * be null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "foldAssetCountRaw")

    private val doubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "stickerPremium")

    /**
     * Boxed Long shared by browse_time, end_time, bookmark_count, view_count, auction_timeout and
     * cool_down_time.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "browseTimeSeconds")

    private val rentOrderAdapter: JsonAdapter<RentOrder?> =
        moshi.adapter(RentOrder::class.java, emptySet(), "rentOrder")

    private val orderTypeAdapter: JsonAdapter<OrderType?> =
        moshi.adapter(OrderType::class.java, emptySet(), "orderType")

    private val stateColorAdapter: JsonAdapter<StateColor?> =
        moshi.adapter(StateColor::class.java, emptySet(), "stateColor")

    private val bidTagListAdapter: JsonAdapter<List<SellOrder.BidTag>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SellOrder.BidTag::class.java),
            emptySet(), "bidTagList")

    private val auctionStateAdapter: JsonAdapter<app.auction.AuctionState?> =
        moshi.adapter(app.auction.AuctionState::class.java, emptySet(), "auctionState")

    private val bidBuyerInfoAdapter: JsonAdapter<SellOrder.BidBuyerInfo?> =
        moshi.adapter(SellOrder.BidBuyerInfo::class.java, emptySet(), "bidBuyerInfo")

    /**
     * The goods, seller, package-assets and local-selling-type adapters serve the "__android_" and
     * "__local_" keys, whose values are assigned to mutable properties after the object is built,
     * not passed to the constructor.
     */
    private val goodsAdapter: JsonAdapter<Goods> =
        moshi.adapter(Goods::class.java, emptySet(), "goods")

    private val sellerAdapter: JsonAdapter<BasicUser> =
        moshi.adapter(BasicUser::class.java, emptySet(), "seller")

    private val packageAssetsAdapter: JsonAdapter<List<MelnoTecDetailItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MelnoTecDetailItem::class.java),
            emptySet(), "packageAssets")

    private val localSellingTypeAdapter: JsonAdapter<LocalSellingType> =
        moshi.adapter(LocalSellingType::class.java, emptySet(), "localSellingType")

    @Volatile
    private var constructorRef: Constructor<SellOrder>? = null

    /**
     * Labels this adapter in Moshi's adapter descriptions and error text.
     */
    override fun toString(): String = "GeneratedJsonAdapter(SellOrder)"

    override fun fromJson(reader: JsonReader): SellOrder {
        // A primitive cannot hold "absent", so 0 stands in when asset_count is missing. In that
        // case bit 28 of mask0 stays set and the constructor's default replaces the 0.
        var packageAssetCount: Int = 0
        reader.beginObject()
        // Each cleared bit marks a defaulted constructor parameter that was present in the JSON.
        var mask0 = -1
        // Both masks start as −1 (all bits set), meaning "use the default" for every defaulted
        // parameter; present keys clear their bits. mask1 covers parameter positions 32 to 58.
        var mask1 = -1
        // A null local means "not seen" for required keys. For defaulted parameters a null cannot
        // tell absent from an explicit JSON null, so the masks carry that difference.
        var appId: String? = null
        var assetInfo: AssetInfo? = null
        var creationTimeSeconds: Long? = null
        var userDescription: String? = null
        var game: String? = null
        var goodsId: String? = null
        var id: String? = null
        var mode: String? = null
        var price: String? = null
        var originalState: String? = null
        var notes: MarketGoodsSellOrderNote? = null
        var bargainable: Boolean? = null
        var allowBargain: Boolean? = null
        var allowBargainChat: Boolean? = null
        var canBargainChat: Boolean? = null
        var cannotBargainReason: String? = null
        var bookmarked: Boolean? = null
        var supportedPayMethods: List<String>? = null
        var updatedTimeSeconds: Long? = null
        var sellerUid: String? = null
        var income: String? = null
        var originalPrice: String? = null
        var couponInfos: List<Map<String, Any>>? = null
        var tag: String? = null
        var assetExtraRemark: AssetExtraRemark? = null
        var paintwear: String? = null
        var referencePrice: String? = null
        var packagePreviewAsset: List<AssetInfo>? = null
        var unitPrice: String? = null
        var foldAssetCountRaw: Int? = null
        var foldUniqueKey: String? = null
        var reduceAmountDesc: String? = null
        var stickerPremium: Double? = null
        var browseTimeSeconds: Long? = null
        var rentOrder: RentOrder? = null
        var orderType: OrderType? = null
        var isRenting: Boolean? = null
        var bidCount: Int? = null
        var buyerCount: Int? = null
        var endTimeSeconds: Long? = null
        var endTimeText: String? = null
        var bookmarkCount: Long? = null
        var viewCount: Long? = null
        var startingPrice: String? = null
        var buyOutPrice: String? = null
        var buyerDepositPrice: String? = null
        var sellerDepositPrice: String? = null
        var maxBidPrice: String? = null
        var stateText: String? = null
        var stateColor: StateColor? = null
        var bidPriceStep: String? = null
        var bidText: String? = null
        var bidTagList: List<SellOrder.BidTag>? = null
        var auctionTimeout: Long? = null
        var bidBuyerInfo: SellOrder.BidBuyerInfo? = null
        var auctionDiscount: String? = null
        var userSteamid: String? = null
        var coolDownTime: Long? = null
        var stateMayBeModify: String? = null
        var goods: Goods? = null
        // These flags separate "key absent" from "key present with null" for goods, seller and the
        // local selling type, so an explicit null can still overwrite the value left by
        // construction.
        var goodsSet = false
        var seller: BasicUser? = null
        var sellerSet = false
        var packageAssets: List<MelnoTecDetailItem>? = null
        var localSellingType: LocalSellingType? = null
        var localSellingTypeSet = false
        var auctionState: app.auction.AuctionState? = null
        var sellingStatus: String? = null
        var sellOrderCount: Int? = null
        var evdeNiaReviewState: String? = null

        // Consumes every name/value pair of the current object. A key that appears twice simply
        // overwrites the local read earlier.
        while (reader.hasNext()) {
            // selectName returns the index of a known name in options, or −1 for any other name.
            when (reader.selectName(options)) {
                // Required keys reject an explicit null at once through unexpectedNull, which
                // names both the Kotlin property and the JSON key. Absence is checked only when
                // the object is built.
                0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appid", reader)
                1 -> assetInfo = assetInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetInfo", "asset_info", reader)
                2 -> creationTimeSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("creationTimeSeconds", "created_at", reader)
                // The bit is cleared even when the value read is null, so an explicit JSON null
                // replaces the parameter's default instead of falling back to it.
                3 -> { userDescription = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 3).inv() }
                4 -> game = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("game", "game", reader)
                5 -> goodsId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goodsId", "goods_id", reader)
                6 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                7 -> mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader)
                // price is both non-null and defaulted: a null throws here, and bit 8 is cleared
                // only after a non-null string is read. That ordering is what lets the direct
                // constructor call later cast price to String.
                8 -> { price = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader); mask0 = mask0 and (1 shl 8).inv() }
                9 -> originalState = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("originalState", "state", reader)
                10 -> { notes = notesAdapter.fromJson(reader); mask0 = mask0 and (1 shl 10).inv() }
                11 -> { bargainable = booleanAdapter.fromJson(reader); mask0 = mask0 and (1 shl 11).inv() }
                12 -> { allowBargain = booleanAdapter.fromJson(reader); mask0 = mask0 and (1 shl 12).inv() }
                13 -> { allowBargainChat = booleanAdapter.fromJson(reader); mask0 = mask0 and (1 shl 13).inv() }
                14 -> { canBargainChat = booleanAdapter.fromJson(reader); mask0 = mask0 and (1 shl 14).inv() }
                15 -> { cannotBargainReason = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 15).inv() }
                16 -> { bookmarked = booleanAdapter.fromJson(reader); mask0 = mask0 and (1 shl 16).inv() }
                17 -> { supportedPayMethods = stringListAdapter.fromJson(reader); mask0 = mask0 and (1 shl 17).inv() }
                18 -> updatedTimeSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedTimeSeconds", "updated_at", reader)
                19 -> sellerUid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sellerUid", "user_id", reader)
                20 -> { income = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 20).inv() }
                21 -> { originalPrice = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 21).inv() }
                22 -> { couponInfos = couponInfosAdapter.fromJson(reader); mask0 = mask0 and (1 shl 22).inv() }
                // tag clears no bit; a missing tag simply stays null when passed on.
                23 -> tag = nullableStringAdapter.fromJson(reader)
                24 -> { assetExtraRemark = assetExtraRemarkAdapter.fromJson(reader); mask0 = mask0 and (1 shl 24).inv() }
                25 -> { paintwear = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 25).inv() }
                26 -> { referencePrice = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 26).inv() }
                27 -> { packagePreviewAsset = assetInfoListAdapter.fromJson(reader); mask0 = mask0 and (1 shl 27).inv() }
                // Clears bit 28 only after a non-null number is read, so the 0 placeholder never
                // reaches the constructor as a real value.
                28 -> { packageAssetCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageAssetCount", "asset_count", reader); mask0 = mask0 and (1 shl 28).inv() }
                29 -> { unitPrice = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 29).inv() }
                30 -> { foldAssetCountRaw = nullableIntAdapter.fromJson(reader); mask0 = mask0 and (1 shl 30).inv() }
                // Bit 31 is the sign bit of mask0. Clearing it leaves 0x7FFFFFFF when no other bit
                // has been touched.
                31 -> { foldUniqueKey = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 31).inv() }
                // From index 32 on, bits move to mask1 at index minus 32. For example,
                // sticker_premium is index 33, so it clears mask1 bit 1.
                32 -> { reduceAmountDesc = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 0).inv() }
                33 -> { stickerPremium = doubleAdapter.fromJson(reader); mask1 = mask1 and (1 shl 1).inv() }
                34 -> { browseTimeSeconds = nullableLongAdapter.fromJson(reader); mask1 = mask1 and (1 shl 2).inv() }
                35 -> { rentOrder = rentOrderAdapter.fromJson(reader); mask1 = mask1 and (1 shl 3).inv() }
                36 -> { orderType = orderTypeAdapter.fromJson(reader); mask1 = mask1 and (1 shl 4).inv() }
                37 -> { isRenting = booleanAdapter.fromJson(reader); mask1 = mask1 and (1 shl 5).inv() }
                38 -> { bidCount = nullableIntAdapter.fromJson(reader); mask1 = mask1 and (1 shl 6).inv() }
                39 -> { buyerCount = nullableIntAdapter.fromJson(reader); mask1 = mask1 and (1 shl 7).inv() }
                40 -> { endTimeSeconds = nullableLongAdapter.fromJson(reader); mask1 = mask1 and (1 shl 8).inv() }
                41 -> { endTimeText = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 9).inv() }
                42 -> { bookmarkCount = nullableLongAdapter.fromJson(reader); mask1 = mask1 and (1 shl 10).inv() }
                43 -> { viewCount = nullableLongAdapter.fromJson(reader); mask1 = mask1 and (1 shl 11).inv() }
                44 -> { startingPrice = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 12).inv() }
                45 -> { buyOutPrice = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 13).inv() }
                46 -> { buyerDepositPrice = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 14).inv() }
                47 -> { sellerDepositPrice = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 15).inv() }
                48 -> { maxBidPrice = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 16).inv() }
                49 -> { stateText = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 17).inv() }
                50 -> { stateColor = stateColorAdapter.fromJson(reader); mask1 = mask1 and (1 shl 18).inv() }
                51 -> { bidPriceStep = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 19).inv() }
                52 -> { bidText = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 20).inv() }
                53 -> { bidTagList = bidTagListAdapter.fromJson(reader); mask1 = mask1 and (1 shl 21).inv() }
                54 -> { auctionTimeout = nullableLongAdapter.fromJson(reader); mask1 = mask1 and (1 shl 22).inv() }
                55 -> { bidBuyerInfo = bidBuyerInfoAdapter.fromJson(reader); mask1 = mask1 and (1 shl 23).inv() }
                56 -> { auctionDiscount = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 24).inv() }
                57 -> { userSteamid = nullableStringAdapter.fromJson(reader); mask1 = mask1 and (1 shl 25).inv() }
                // cool_down_time is parameter 58 but clears no bit. mask1 bits 26 and up are never
                // cleared, which the direct-constructor test expects.
                58 -> coolDownTime = nullableLongAdapter.fromJson(reader)
                // A JSON null throws here. A null local later means only "absent", which lets the
                // constructed value stand.
                59 -> stateMayBeModify = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state_may_be_modify", reader)
                60 -> { goods = goodsAdapter.fromJson(reader); goodsSet = true }
                61 -> { seller = sellerAdapter.fromJson(reader); sellerSet = true }
                // An explicit null is rejected, so a null local after the loop can only mean the
                // key was missing.
                62 -> packageAssets = packageAssetsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageAssets", "__android_package_goods", reader)
                63 -> { localSellingType = localSellingTypeAdapter.fromJson(reader); localSellingTypeSet = true }
                // The last four keys have neither a mask bit nor a flag; their locals stay null
                // when absent and are assigned after construction anyway.
                64 -> auctionState = auctionStateAdapter.fromJson(reader)
                65 -> sellingStatus = nullableStringAdapter.fromJson(reader)
                66 -> sellOrderCount = nullableIntAdapter.fromJson(reader)
                67 -> evdeNiaReviewState = nullableStringAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
                else -> {}
            }
        }
        // Requires the object to be fully consumed before the value is built.
        reader.endObject()

        // Every defaulted parameter was present, so the primary constructor can be called directly.
        val value: SellOrder = if (mask0 == 0x008c02f7 && mask1 == 0xfc000000.toInt()) {
            // 0x008c02f7 has set only bits 0, 1, 2, 4, 5, 6, 7, 9, 18, 19 and 23, the positions of
            // required or default-free parameters that never clear. Equality therefore means all
            // 21 tracked bits of mask0 were cleared. Likewise 0xFC000000 means mask1 bits 0 to 25
            // were all cleared. Only then can every argument be passed explicitly.
            SellOrder(
                appId = appId ?: throw Util.missingProperty("appId", "appid", reader),
                assetInfo = assetInfo ?: throw Util.missingProperty("assetInfo", "asset_info", reader),
                creationTimeSeconds = creationTimeSeconds
                    ?: throw Util.missingProperty("creationTimeSeconds", "created_at", reader),
                userDescription = userDescription,
                game = game ?: throw Util.missingProperty("game", "game", reader),
                goodsId = goodsId ?: throw Util.missingProperty("goodsId", "goods_id", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
                price = price as String,
                originalState = originalState
                    ?: throw Util.missingProperty("originalState", "state", reader),
                notes = notes,
                bargainable = bargainable,
                allowBargain = allowBargain,
                allowBargainChat = allowBargainChat,
                canBargainChat = canBargainChat,
                cannotBargainReason = cannotBargainReason,
                bookmarked = bookmarked,
                supportedPayMethods = supportedPayMethods,
                updatedTimeSeconds = updatedTimeSeconds
                    ?: throw Util.missingProperty("updatedTimeSeconds", "updated_at", reader),
                sellerUid = sellerUid ?: throw Util.missingProperty("sellerUid", "user_id", reader),
                income = income,
                originalPrice = originalPrice,
                couponInfos = couponInfos,
                tag = tag,
                assetExtraRemark = assetExtraRemark,
                paintwear = paintwear,
                referencePrice = referencePrice,
                packagePreviewAsset = packagePreviewAsset,
                packageAssetCount = packageAssetCount,
                unitPrice = unitPrice,
                foldAssetCountRaw = foldAssetCountRaw,
                foldUniqueKey = foldUniqueKey,
                reduceAmountDesc = reduceAmountDesc,
                stickerPremium = stickerPremium,
                browseTimeSeconds = browseTimeSeconds,
                rentOrder = rentOrder,
                orderType = orderType,
                isRenting = isRenting,
                bidCount = bidCount,
                buyerCount = buyerCount,
                endTimeSeconds = endTimeSeconds,
                endTimeText = endTimeText,
                bookmarkCount = bookmarkCount,
                viewCount = viewCount,
                startingPrice = startingPrice,
                buyOutPrice = buyOutPrice,
                buyerDepositPrice = buyerDepositPrice,
                sellerDepositPrice = sellerDepositPrice,
                maxBidPrice = maxBidPrice,
                stateText = stateText,
                stateColor = stateColor,
                bidPriceStep = bidPriceStep,
                bidText = bidText,
                bidTagList = bidTagList,
                auctionTimeout = auctionTimeout,
                bidBuyerInfo = bidBuyerInfo,
                auctionDiscount = auctionDiscount,
                userSteamid = userSteamid,
                coolDownTime = coolDownTime,
            )
        } else {
            // The parameter-type list must match SellOrder's defaults-applying constructor
            // exactly: the 59 declared parameters in order (with primitives where the parameter is
            // a primitive), then one Int per mask and the default-constructor marker. Any change
            // to SellOrder's primary constructor must be mirrored here and in the argument list
            // below.
            val constructor = constructorRef ?: SellOrder::class.java
                .getDeclaredConstructor(
                    String::class.java, AssetInfo::class.java, Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java, MarketGoodsSellOrderNote::class.java,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                    Boolean::class.javaObjectType, List::class.java, Long::class.javaPrimitiveType,
                    String::class.java, String::class.java,
                    String::class.java, List::class.java, String::class.java,
                    AssetExtraRemark::class.java, String::class.java, String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, String::class.java,
                    Int::class.javaObjectType, String::class.java, String::class.java,
                    Double::class.javaObjectType, Long::class.javaObjectType, RentOrder::class.java, OrderType::class.java, Boolean::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, Long::class.javaObjectType,
                    String::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    StateColor::class.java, String::class.java, String::class.java,
                    List::class.java, Long::class.javaObjectType, SellOrder.BidBuyerInfo::class.java,
                    String::class.java, String::class.java, Long::class.javaObjectType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }

            // Absent defaulted parameters are passed as null (or 0 for asset_count) and replaced
            // by their defaults because their mask bits are still set. Required values are still
            // checked, so missingProperty reports the first required key that never appeared. The
            // trailing null fills the marker slot.
            val newInstance = constructor.newInstance(
                appId ?: throw Util.missingProperty("appId", "appid", reader),
                assetInfo ?: throw Util.missingProperty("assetInfo", "asset_info", reader),
                creationTimeSeconds ?: throw Util.missingProperty("creationTimeSeconds", "created_at", reader),
                userDescription,
                game ?: throw Util.missingProperty("game", "game", reader),
                goodsId ?: throw Util.missingProperty("goodsId", "goods_id", reader),
                id ?: throw Util.missingProperty("id", "id", reader),
                mode ?: throw Util.missingProperty("mode", "mode", reader),
                price,
                originalState ?: throw Util.missingProperty("originalState", "state", reader),
                notes,
                bargainable,
                allowBargain,
                allowBargainChat,
                canBargainChat,
                cannotBargainReason,
                bookmarked,
                supportedPayMethods,
                updatedTimeSeconds ?: throw Util.missingProperty("updatedTimeSeconds", "updated_at", reader),
                sellerUid ?: throw Util.missingProperty("sellerUid", "user_id", reader),
                income,
                originalPrice,
                couponInfos,
                tag,
                assetExtraRemark,
                paintwear,
                referencePrice,
                packagePreviewAsset,
                packageAssetCount,
                unitPrice,
                foldAssetCountRaw,
                foldUniqueKey,
                reduceAmountDesc,
                stickerPremium,
                browseTimeSeconds,
                rentOrder,
                orderType,
                isRenting,
                bidCount,
                buyerCount,
                endTimeSeconds,
                endTimeText,
                bookmarkCount,
                viewCount,
                startingPrice,
                buyOutPrice,
                buyerDepositPrice,
                sellerDepositPrice,
                maxBidPrice,
                stateText,
                stateColor,
                bidPriceStep,
                bidText,
                bidTagList,
                auctionTimeout,
                bidBuyerInfo,
                auctionDiscount,
                userSteamid,
                coolDownTime,
                mask0,
                mask1,
                null,
            )
            newInstance
        }
        // Because the read above throws on null, a null here means the key was absent, and the
        // value set during construction is kept.
        value.stateMayBeModify = stateMayBeModify ?: value.stateMayBeModify
        // Assigns even a null goods when the key was present, since goodsSet, not the value,
        // decides.
        if (goodsSet) value.goods = goods
        if (sellerSet) value.seller = seller
        // Copies the parsed list into a new mutable list; when the key is absent, the list from
        // construction remains.
        value.packageAssets = packageAssets?.toMutableList() ?: value.packageAssets
        // sellingType follows the same present-means-assign rule as goods and seller.
        if (localSellingTypeSet) value.sellingType = localSellingType
        // These four are assigned unconditionally, so a missing key sets the property to null and
        // replaces any value the constructor gave it.
        value.auctionState = auctionState
        value.sellingStatus = sellingStatus
        value.sellOrderCount = sellOrderCount
        value.evdeNiaReviewState = evdeNiaReviewState
        return value
    }

    /**
     * Writes all 68 keys in the same order as options, so output read back through fromJson takes
     * the direct-constructor path when every defaulted property is written. Whether null-valued
     * keys appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: SellOrder?) {
        // Only a non-null SellOrder is accepted; callers that need null must use the nullSafe()
        // wrapper named in the message.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each name is followed by exactly one value from the matching adapter. Dropping a value
        // call would leave the writer expecting a value and corrupt the object.
        writer.name("appid")
        stringAdapter.toJson(writer, value.appId)
        writer.name("asset_info")
        assetInfoAdapter.toJson(writer, value.assetInfo)
        writer.name("created_at")
        longAdapter.toJson(writer, value.creationTimeSeconds)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.userDescription)
        writer.name("game")
        stringAdapter.toJson(writer, value.game)
        writer.name("goods_id")
        stringAdapter.toJson(writer, value.goodsId)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("mode")
        stringAdapter.toJson(writer, value.mode)
        writer.name("price")
        // price goes through the non-null string adapter, which matches the reading side, where a
        // null price is rejected.
        stringAdapter.toJson(writer, value.price)
        writer.name("state")
        stringAdapter.toJson(writer, value.originalState)
        writer.name("tradable_cooldown")
        notesAdapter.toJson(writer, value.notes)
        writer.name("can_bargain")
        booleanAdapter.toJson(writer, value.bargainable)
        writer.name("allow_bargain")
        booleanAdapter.toJson(writer, value.allowBargain)
        writer.name("allow_bargain_chat")
        booleanAdapter.toJson(writer, value.allowBargainChat)
        writer.name("can_bargain_chat")
        booleanAdapter.toJson(writer, value.canBargainChat)
        writer.name("cannot_bargain_reason")
        nullableStringAdapter.toJson(writer, value.cannotBargainReason)
        writer.name("bookmarked")
        booleanAdapter.toJson(writer, value.bookmarked)
        writer.name("supported_pay_methods")
        stringListAdapter.toJson(writer, value.supportedPayMethods)
        writer.name("updated_at")
        longAdapter.toJson(writer, value.updatedTimeSeconds)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.sellerUid)
        writer.name("income")
        nullableStringAdapter.toJson(writer, value.income)
        writer.name("original_price")
        nullableStringAdapter.toJson(writer, value.originalPrice)
        writer.name("coupon_infos")
        couponInfosAdapter.toJson(writer, value.couponInfos)
        writer.name("tag")
        nullableStringAdapter.toJson(writer, value.tag)
        writer.name("asset_extra")
        assetExtraRemarkAdapter.toJson(writer, value.assetExtraRemark)
        writer.name("paintwear")
        nullableStringAdapter.toJson(writer, value.paintwear)
        writer.name("reference_price")
        nullableStringAdapter.toJson(writer, value.referencePrice)
        writer.name("preview_asset_infos")
        assetInfoListAdapter.toJson(writer, value.packagePreviewAsset)
        writer.name("asset_count")
        // Written from the primitive count, so 0 appears even when the input had no asset_count.
        intAdapter.toJson(writer, value.packageAssetCount)
        writer.name("unit_price")
        nullableStringAdapter.toJson(writer, value.unitPrice)
        writer.name("fold_asset_count")
        nullableIntAdapter.toJson(writer, value.foldAssetCountRaw)
        writer.name("fold_unique_key")
        nullableStringAdapter.toJson(writer, value.foldUniqueKey)
        writer.name("reduce_amount_desc")
        nullableStringAdapter.toJson(writer, value.reduceAmountDesc)
        writer.name("sticker_premium")
        doubleAdapter.toJson(writer, value.stickerPremium)
        writer.name("browse_time")
        nullableLongAdapter.toJson(writer, value.browseTimeSeconds)
        writer.name("rent_order")
        rentOrderAdapter.toJson(writer, value.rentOrder)
        writer.name("order_type")
        orderTypeAdapter.toJson(writer, value.orderType)
        writer.name("is_renting")
        booleanAdapter.toJson(writer, value.isRenting)
        writer.name("bid_count")
        nullableIntAdapter.toJson(writer, value.bidCount)
        writer.name("buyer_count")
        nullableIntAdapter.toJson(writer, value.buyerCount)
        writer.name("end_time")
        nullableLongAdapter.toJson(writer, value.endTimeSeconds)
        writer.name("end_time_text")
        nullableStringAdapter.toJson(writer, value.endTimeText)
        writer.name("bookmark_count")
        nullableLongAdapter.toJson(writer, value.bookmarkCount)
        writer.name("view_count")
        nullableLongAdapter.toJson(writer, value.viewCount)
        writer.name("starting_price")
        nullableStringAdapter.toJson(writer, value.startingPrice)
        writer.name("buy_out_price")
        nullableStringAdapter.toJson(writer, value.buyOutPrice)
        writer.name("buyer_deposit_price")
        nullableStringAdapter.toJson(writer, value.buyerDepositPrice)
        writer.name("seller_deposit_price")
        nullableStringAdapter.toJson(writer, value.sellerDepositPrice)
        writer.name("max_bid_price")
        nullableStringAdapter.toJson(writer, value.maxBidPrice)
        writer.name("state_text")
        nullableStringAdapter.toJson(writer, value.stateText)
        writer.name("state_color")
        stateColorAdapter.toJson(writer, value.stateColor)
        writer.name("bid_price_step")
        nullableStringAdapter.toJson(writer, value.bidPriceStep)
        writer.name("bid_text")
        nullableStringAdapter.toJson(writer, value.bidText)
        writer.name("tag_list")
        bidTagListAdapter.toJson(writer, value.bidTagList)
        writer.name("auction_timeout")
        nullableLongAdapter.toJson(writer, value.auctionTimeout)
        writer.name("buyer")
        bidBuyerInfoAdapter.toJson(writer, value.bidBuyerInfo)
        writer.name("auction_discount")
        nullableStringAdapter.toJson(writer, value.auctionDiscount)
        writer.name("user_steamid")
        nullableStringAdapter.toJson(writer, value.userSteamid)
        writer.name("cool_down_time")
        nullableLongAdapter.toJson(writer, value.coolDownTime)
        // The local-only "__android_" and "__local_" keys are written too, so a stored copy can be
        // read back through fromJson with goods, seller, package assets and selling type restored.
        writer.name("state_may_be_modify")
        stringAdapter.toJson(writer, value.stateMayBeModify)
        writer.name("__android_goods")
        goodsAdapter.toJson(writer, value.goods)
        writer.name("__android_seller")
        sellerAdapter.toJson(writer, value.seller)
        writer.name("__android_package_goods")
        packageAssetsAdapter.toJson(writer, value.packageAssets)
        writer.name("__local_selling_type")
        // Written under the same key that fromJson maps back into sellingType, so the two
        // directions stay symmetric.
        localSellingTypeAdapter.toJson(writer, value.sellingType)
        writer.name("auction_state")
        auctionStateAdapter.toJson(writer, value.auctionState)
        writer.name("selling_status")
        nullableStringAdapter.toJson(writer, value.sellingStatus)
        writer.name("sell_num")
        // sell_num carries sellOrderCount, which fromJson reads back through the same nullable Int
        // adapter.
        nullableIntAdapter.toJson(writer, value.sellOrderCount)
        writer.name("review_state")
        nullableStringAdapter.toJson(writer, value.evdeNiaReviewState)
        // Closes the object opened at the start; every key above must fall between beginObject and
        // this call.
        writer.endObject()
    }
}
