/*
 * Converts a Trade to and from a JSON object with Moshi, using one shared set of field-name
 * options and per-type child adapters built once in the constructor. Reading fills one local per
 * JSON key, enforces the non-null keys and marks in an int bit mask which defaultable properties
 * were present. When every defaultable property was seen, Trade's normal constructor is called
 * directly. Otherwise Kotlin's synthetic defaults constructor is looked up once by reflection,
 * cached, and given the mask so absent properties take their declared defaults. Writing emits
 * every property under its JSON name in a fixed order.
 */
package com.netease.buff.tradeCenter.model

import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import order.OrderType
import java.lang.reflect.Constructor

class TradeJsonAdapter(moshi: Moshi) : JsonAdapter<Trade>() {

    /**
     * The order of these names fixes the indices that selectName returns in fromJson, so inserting
     * or reordering a name shifts every branch of the when below.
     */
    private val options = JsonReader.Options.of(
            "appid",
            "bot_name",
            "bot_avatar",
            "bot_steam_created_at",
            "bot_age",
            "bot_age_icon",
            "bot_level",
            "bot_level_background_color",
            "bot_level_background_image",
            "created_at",
            "id",
            "verify_code",
            "text",
            "tradeofferid",
            "url",
            "state",
            "title",
            "type",
            "items_to_trade",
            "goods_infos",
            "order_type",
            "user_steamid"
    )
    /**
     * Moshi returns the same String adapter whatever the nullability, so this one and
     * stringAdapter differ only in use: the non-null checks for appid, id and type come from the
     * explicit throws in fromJson.
     */
    private val appIdAdapter = moshi.adapter<String>(String::class.java, emptySet(), "appId")
    private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "robotName")
    /**
     * The boxed Long type lets a JSON null for bot_steam_created_at come back as null, unlike
     * longAdapter below, which uses the primitive type.
     */
    private val robotCreationTsAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "robotCreationTs")
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "createdTimeSeconds")
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "state")
    private val listOfAssetInfoAdapter = moshi.adapter<List<AssetInfo>?>(Types.newParameterizedType(List::class.java, AssetInfo::class.java), emptySet(), "assets")
    private val mapOfStringGoodsAdapter = moshi.adapter<Map<String, Goods>>(Types.newParameterizedType(Map::class.java, String::class.java, Goods::class.java), emptySet(), "goodsInfos")
    private val orderTypeAdapter = moshi.adapter<OrderType?>(OrderType::class.java, emptySet(), "orderTypeV2")

    @Volatile
    private var constructorCache: Constructor<Trade>? = null


    override fun toString(): String {
        return "GeneratedJsonAdapter(Trade)"
    }

    /**
     * Reads the object key by key with no fixed key order, then picks the direct or reflective
     * constructor path from mask0.
     */
    override fun fromJson(reader: JsonReader): Trade {
        // Starts with all 32 bits set; each defaultable property that is present clears its bit,
        // whose position is that property's constructor parameter index, so set bits mark
        // properties the defaults constructor must fill.
        var mask0 = -1
        var botName: String? = null
        var botAvatar: String? = null
        var botCreationTs: Long? = null
        var botAge: String? = null
        var botAgeIcon: String? = null
        var botLevel: String? = null
        var botLevelBackgroundColor: String? = null
        var botLevelBackgroundImage: String? = null
        // Starts at 0L rather than null, so the later createdTimeSeconds!! cannot fail even though
        // created_at may be absent; in that case bit 9 stays set.
        var createdTimeSeconds: Long? = 0L
        var state: Int? = null
        var userSteamId: String? = null
        var orderType: OrderType? = null
        var goodsInfos: Map<String, Goods>? = null
        var assets: List<AssetInfo>? = null
        var type: String? = null
        var title: String? = null
        var tradeofferid: String? = null
        var url: String? = null
        var verifyCode: String? = null
        var id: String? = null
        var appId: String? = null
        var text: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched name in options, or -1 for any key not
            // listed there.
            when (reader.selectName(options)) {
                // appid clears no bit because its parameter has no default; an explicit JSON null
                // throws here, and an absent key throws later as a missing property.
                0 -> appId = appIdAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appId", "appid", reader)
                1 -> {
                    botName = stringAdapter.fromJson(reader)
                    // Example: with bot_name present, mask0 goes from 0xffffffff to 0xfffffffd,
                    // telling the constructor path that parameter 1 was supplied.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    botAvatar = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    botCreationTs = robotCreationTsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    botAge = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    botAgeIcon = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    botLevel = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    botLevelBackgroundColor = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    botLevelBackgroundImage = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    createdTimeSeconds = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("createdTimeSeconds", "created_at", reader)
                    // The bit is cleared only after a non-null read; a JSON null for created_at
                    // throws before reaching this line.
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> id = appIdAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                // verify_code, text and url have no default and no null check: if absent they stay
                // null and are passed as null, and they clear no bit.
                11 -> verifyCode = stringAdapter.fromJson(reader)
                12 -> text = stringAdapter.fromJson(reader)
                13 -> {
                    tradeofferid = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> url = stringAdapter.fromJson(reader)
                15 -> state = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("state", "state", reader)
                16 -> {
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                17 -> type = appIdAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                18 -> {
                    // A JSON null for items_to_trade is rejected, while an absent key leaves
                    // assets null and keeps bit 18 set so Trade's default is used.
                    assets = listOfAssetInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("assets", "items_to_trade", reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                19 -> {
                    goodsInfos = mapOfStringGoodsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("goodsInfos", "goods_infos", reader)
                    mask0 = mask0 and 0x00080000.inv()
                }
                20 -> {
                    orderType = orderTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00100000.inv()
                }
                21 -> {
                    userSteamId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00200000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both name and value are skipped so the reader stays in step with the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This constant is all ones except bits 0, 10, 11, 12, 14, 15 and 17, the parameters
        // without defaults, so equality means every defaultable key was read. Because
        // items_to_trade and goods_infos then came through non-null checks, the casts to mutable
        // types receive non-null values. If bot_name were missing, mask0 would be 0xffc2dc03 and
        // the reflective path would run.
        if (mask0 == 0xffc2dc01.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Trade(
                    appId ?: throw Util.missingProperty("appId", "appid", reader),
                    botName,
                    botAvatar,
                    botCreationTs,
                    botAge,
                    botAgeIcon,
                    botLevel,
                    botLevelBackgroundColor,
                    botLevelBackgroundImage,
                    createdTimeSeconds!!,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    verifyCode,
                    text,
                    tradeofferid,
                    url,
                    state
                            ?: throw Util.missingProperty("state", "state", reader),
                    title,
                    type
                            ?: throw Util.missingProperty("type", "type", reader),
                    assets as MutableList<AssetInfo>,
                    goodsInfos as MutableMap<String, Goods>,
                    orderType,
                    userSteamId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (includes default markers)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Trade> = this.constructorCache ?: Trade::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Map::class.java,
                    OrderType::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).apply { this@TradeJsonAdapter.constructorCache = this }
            // The argument order matches the parameter types listed above: the 22 properties, then
            // mask0, then null for the default-constructor marker; set bits make the constructor
            // ignore the passed value, such as the 0L createdTimeSeconds.
            val newInstance = localConstructor.newInstance(
                    appId ?: throw Util.missingProperty("appId", "appid", reader),
                    botName,
                    botAvatar,
                    botCreationTs,
                    botAge,
                    botAgeIcon,
                    botLevel,
                    botLevelBackgroundColor,
                    botLevelBackgroundImage,
                    createdTimeSeconds,
                    id ?: throw Util.missingProperty("id", "id", reader),
                    verifyCode,
                    text,
                    tradeofferid,
                    url,
                    state
                            ?: throw Util.missingProperty("state", "state", reader),
                    title,
                    type
                            ?: throw Util.missingProperty("type", "type", reader),
                    assets,
                    goodsInfos,
                    orderType,
                    userSteamId,
                    mask0,
                    null
            )
            return newInstance
        }
    }

    /**
     * Writes all 22 properties in the same order as the options list, using the same child
     * adapters as fromJson.
     */
    override fun toJson(writer: JsonWriter, value: Trade?) {
        // A null Trade is rejected rather than written as JSON null; callers that need nulls must
        // wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Each name is written before its value; when a value is null, Moshi's writer drops both
        // name and value unless it is set to serialize nulls.
        writer.name("appid")
        appIdAdapter.toJson(writer, value.appId)
        writer.name("bot_name")
        stringAdapter.toJson(writer, value.robotName)
        writer.name("bot_avatar")
        stringAdapter.toJson(writer, value.robotAvatar)
        writer.name("bot_steam_created_at")
        robotCreationTsAdapter.toJson(writer, value.robotCreationTs)
        writer.name("bot_age")
        stringAdapter.toJson(writer, value.robotAge)
        writer.name("bot_age_icon")
        stringAdapter.toJson(writer, value.robotAgeIcon)
        writer.name("bot_level")
        stringAdapter.toJson(writer, value.robotLevel)
        writer.name("bot_level_background_color")
        stringAdapter.toJson(writer, value.robotLevelBackgroundColor)
        writer.name("bot_level_background_image")
        stringAdapter.toJson(writer, value.robotLevelBackgroundImage)
        writer.name("created_at")
        longAdapter.toJson(writer, value.createdTimeSeconds)
        writer.name("id")
        appIdAdapter.toJson(writer, value.id)
        writer.name("verify_code")
        stringAdapter.toJson(writer, value.verificationCode)
        writer.name("text")
        stringAdapter.toJson(writer, value.message)
        writer.name("tradeofferid")
        stringAdapter.toJson(writer, value.tradeOfferId)
        writer.name("url")
        stringAdapter.toJson(writer, value.tradeUrl)
        writer.name("state")
        intAdapter.toJson(writer, value.state)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("type")
        appIdAdapter.toJson(writer, value.type)
        writer.name("items_to_trade")
        // assets goes out under items_to_trade, the same key fromJson reads it from, so a written
        // Trade reads back into the same property.
        listOfAssetInfoAdapter.toJson(writer, value.assets)
        writer.name("goods_infos")
        mapOfStringGoodsAdapter.toJson(writer, value.goodsInfos)
        writer.name("order_type")
        // orderTypeV2 is written under order_type, the key whose branch in fromJson fills the
        // orderType constructor argument.
        orderTypeAdapter.toJson(writer, value.orderTypeV2)
        writer.name("user_steamid")
        stringAdapter.toJson(writer, value.userSteamId)
        writer.endObject()
    }
}
