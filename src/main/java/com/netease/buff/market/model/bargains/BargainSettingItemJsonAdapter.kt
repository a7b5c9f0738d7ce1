/*
 * Converts BargainSettingItem to and from a JSON object with snake_case keys, using Moshi's
 * JsonReader and JsonWriter. fromJson fills one local per field by matching key indexes against
 * options. It throws when a required field is null or missing, and records in a bitmask which
 * defaulted fields appeared. If all six appeared it calls the primary constructor. Otherwise it
 * calls Kotlin's synthetic defaults constructor, which it finds by reflection and caches, so
 * absent fields take their declared defaults. toJson writes all twelve keys in the same order.
 */
package com.netease.buff.market.model.bargains

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

internal class BargainSettingItemJsonAdapter(moshi: Moshi) : JsonAdapter<BargainSettingItem>() {

    /**
     * The key order fixes the indexes that selectName returns: 0 to 5 are the required fields, and
     * 6 to 11 are the defaulted ones whose bits 0x40 to 0x800 are tracked in mask1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "appid", "game", "goods_id", "sell_order_id", "asset_info", "price",
        "allow_bargain", "reserve_price", "min_reserve_price", "goods", "fee_discount_coupon_id",
        "user_steamid"
    )

    /**
     * Shared by every required string field. The null checks that make those fields required sit
     * at each call site in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "appId"
    )

    private val assetInfoAdapter: JsonAdapter<AssetInfo> = moshi.adapter(
        AssetInfo::class.java,
        emptySet(),
        "assetInfo"
    )

    /**
     * Uses the boxed Boolean type, so a null or absent allow_bargain stays null instead of
     * becoming false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "allowBargainRaw"
    )

    /**
     * Used for reserve price, minimum reserve price, coupon id and steam id, whose null results
     * are kept as they are.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "reservePrice"
    )

    private val goodsAdapter: JsonAdapter<Goods> = moshi.adapter(
        Goods::class.java,
        emptySet(),
        "goods"
    )

    /**
     * Filled by the first fromJson call that needs the defaults constructor, then reused. It is
     * volatile so that other threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<BargainSettingItem>? = null

    override fun fromJson(reader: JsonReader): BargainSettingItem {

        // Every local starts null, so a required field that is still null after the loop means its
        // key never appeared, and missingProperty is thrown.
        var appId: String? = null
        var game: String? = null
        var goodsId: String? = null
        var sellOrderId: String? = null
        var assetInfo: AssetInfo? = null
        var price: String? = null
        var allowBargainRaw: Boolean? = null
        var reservePrice: String? = null
        var minReservePrice: String? = null
        var goods: Goods? = null
        var feeDiscountCouponId: String? = null
        var userSteamId: String? = null

        // Starts with all bits set. Each defaulted field that appears clears its bit, even when
        // its value is an explicit JSON null. A bit still set tells the defaults constructor to
        // use that parameter's declared default.
        var mask1 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A required value that is present but null fails at once with unexpectedNull,
                // which names both the Kotlin property and the JSON key.
                0 -> appId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "appId", "appid", reader
                )
                1 -> game = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "game", "game", reader
                )
                2 -> goodsId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "goodsId", "goods_id", reader
                )
                3 -> sellOrderId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "sellOrderId", "sell_order_id", reader
                )
                4 -> assetInfo = assetInfoAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "assetInfo", "asset_info", reader
                )
                5 -> price = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "price", "price", reader
                )
                6 -> {
                    allowBargainRaw = booleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40.inv()
                }
                7 -> {
                    reservePrice = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80.inv()
                }
                8 -> {
                    minReservePrice = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x100.inv()
                }
                9 -> {
                    goods = goodsAdapter.fromJson(reader)
                    mask1 = mask1 and 0x200.inv()
                }
                10 -> {
                    feeDiscountCouponId = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x400.inv()
                }
                11 -> {
                    userSteamId = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x800.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffff03f has every bit set except 0x40 through 0x800, meaning every defaulted field
        // was seen. For example, a payload lacking only goods leaves 0x200 set, giving 0xfffff23f,
        // so the else branch runs.
        if (mask1 == 0xfffff03f.toInt()) {
            // All parameters with defaults are present.
            @Suppress("UNCHECKED_CAST")
            return BargainSettingItem(
                appId ?: throw missingProperty("appId", "appid", reader),
                game ?: throw missingProperty("game", "game", reader),
                goodsId ?: throw missingProperty("goodsId", "goods_id", reader),
                sellOrderId ?: throw missingProperty("sellOrderId", "sell_order_id", reader),
                assetInfo ?: throw missingProperty("assetInfo", "asset_info", reader),
                price ?: throw missingProperty("price", "price", reader),
                allowBargainRaw,
                reservePrice,
                minReservePrice,
                goods,
                feeDiscountCouponId,
                userSteamId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val constructor = constructorRef ?: BargainSettingItem::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                AssetInfo::class.java, String::class.java, Boolean::class.javaObjectType, String::class.java,
                String::class.java, Goods::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The arguments follow the synthetic constructor's layout: the twelve fields, then
            // mask1, then null for the marker parameter. Required fields are still checked for
            // absence first.
            return constructor.newInstance(
                appId ?: throw missingProperty("appId", "appid", reader),
                game ?: throw missingProperty("game", "game", reader),
                goodsId ?: throw missingProperty("goodsId", "goods_id", reader),
                sellOrderId ?: throw missingProperty("sellOrderId", "sell_order_id", reader),
                assetInfo ?: throw missingProperty("assetInfo", "asset_info", reader),
                price ?: throw missingProperty("price", "price", reader),
                allowBargainRaw, reservePrice, minReservePrice, goods, feeDiscountCouponId, userSteamId,
                mask1, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: BargainSettingItem?) {
        // A null value is rejected rather than written, so a caller that needs to write null must
        // wrap this adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in options order, and optional fields are passed to their adapters even
        // when they are null.
        writer.beginObject()
        writer.name("appid")
        stringAdapter.toJson(writer, value.appId)
        writer.name("game")
        stringAdapter.toJson(writer, value.game)
        writer.name("goods_id")
        stringAdapter.toJson(writer, value.goodsId)
        writer.name("sell_order_id")
        stringAdapter.toJson(writer, value.sellOrderId)
        writer.name("asset_info")
        assetInfoAdapter.toJson(writer, value.assetInfo)
        writer.name("price")
        stringAdapter.toJson(writer, value.price)
        writer.name("allow_bargain")
        booleanAdapter.toJson(writer, value.allowBargainRaw)
        writer.name("reserve_price")
        nullableStringAdapter.toJson(writer, value.reservePrice)
        writer.name("min_reserve_price")
        nullableStringAdapter.toJson(writer, value.minReservePrice)
        writer.name("goods")
        goodsAdapter.toJson(writer, value.goods)
        writer.name("fee_discount_coupon_id")
        nullableStringAdapter.toJson(writer, value.feeDiscountCouponId)
        writer.name("user_steamid")
        nullableStringAdapter.toJson(writer, value.userSteamId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"BargainSettingItem"})"
    }
}
