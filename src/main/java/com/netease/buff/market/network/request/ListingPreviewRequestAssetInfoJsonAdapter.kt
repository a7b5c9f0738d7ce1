/*
 * Reads and writes ListingPreviewRequestAssetInfo as a JSON object using Moshi. fromJson matches
 * keys against a fixed option table, reads each value with one of three delegate adapters and
 * records in a bit mask which keys were seen. It then calls the primary constructor if all keys
 * were present, or else the reflective default-argument constructor, which is looked up once and
 * cached. toJson writes the thirteen keys in option-table order.
 */
package com.netease.buff.market.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ListingPreviewRequestAssetInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ListingPreviewRequestAssetInfo>() {
    /**
     * Each name's index is the number selectName returns, the when branch that handles it and the
     * mask bit it clears; reordering the names without updating both would assign values to the
     * wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("game", "goods_id", "contextid",
            "assetid", "classid", "instanceid", "market_hash_name", "price", "fold_unique_key",
            "exclude_assets", "buy_max_price", "income", "description")

    /**
     * Reads the seven non-null string properties and writes them and price; the callers in
     * fromJson turn a JSON null it returns into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "game")

    /**
     * Reads and writes the optional string properties, where a JSON null is a valid value.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "foldUniqueId")

    /**
     * Built from a parameterized type so the String element type is kept; exclude_assets may be
     * null.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "foldExcludeAssetIds")

    @Volatile
    private var constructorRef: Constructor<ListingPreviewRequestAssetInfo>? = null

    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("ListingPreviewRequestAssetInfo").append(')') }

    /**
     * Keys may come in any order, a key given twice keeps its last value, and unknown keys are
     * skipped.
     */
    override fun fromJson(reader: JsonReader): ListingPreviewRequestAssetInfo {
        // A null here only means not yet read; the mask, not these values, decides which keys were
        // present.
        var game: String? = null
        var goodsId: String? = null
        var contextId: String? = null
        var assetId: String? = null
        var classId: String? = null
        var instanceId: String? = null
        var marketHashName: String? = null
        var price: String? = null
        var foldUniqueId: String? = null
        var foldExcludeAssetIds: List<String>? = null
        var buyMaxPrice: String? = null
        var income: String? = null
        var description: String? = null
        // Starts with all bits set; reading option i clears bit i. For example, reading "game"
        // alone leaves 0xfffffffe, meaning fields 1 to 12 are absent.
        var mask0 = -1
        // beginObject throws if the next value is not an object, so arrays or primitives are
        // rejected rather than defaulted.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required key fails with an error naming both the
                    // property and the JSON key, whereas leaving the key out falls back to the
                    // empty-string default.
                    game = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("game",
                        "game", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    goodsId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("goodsId",
                        "goods_id", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    contextId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contextId",
                        "contextid", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
                        "assetid", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    classId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("classId",
                        "classid", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    instanceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("instanceId",
                        "instanceid", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    marketHashName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("marketHashName",
                        "market_hash_name", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    // Unlike the required keys, an explicit null is kept and clears the bit, so
                    // {"price": null} yields a null price while omitting price yields the default
                    // empty string.
                    price = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    foldUniqueId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    // The list adapter reads each element as a string, and the list itself may be
                    // null.
                    foldExcludeAssetIds = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    buyMaxPrice = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    income = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone would leave the value unread, so the next selectName would
                    // meet a value where a name is expected.
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace, leaving the reader positioned after this object
        // for the caller.
        reader.endObject()
        // 0xffffe000 means all 13 low bits are cleared, so every field was present. The non-null
        // assertions hold because each required field was assigned.
        if (mask0 == 0xffffe000.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ListingPreviewRequestAssetInfo(
                game = game!!,
                goodsId = goodsId!!,
                contextId = contextId!!,
                assetId = assetId!!,
                classId = classId!!,
                instanceId = instanceId!!,
                marketHashName = marketHashName!!,
                price = price,
                foldUniqueId = foldUniqueId,
                foldExcludeAssetIds = foldExcludeAssetIds,
                buyMaxPrice = buyMaxPrice,
                income = income,
                description = description
            )
        } else {
            // Some field was missing, so this uses Kotlin's synthetic default constructor: the 13
            // values plus the mask and a marker. A set bit tells it to use that parameter's
            // default, and the null passed for an absent field is ignored.
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            val localConstructor: Constructor<ListingPreviewRequestAssetInfo> =
                this.constructorRef ?:
                    ListingPreviewRequestAssetInfo::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    List::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // newInstance wraps any exception thrown inside the constructor in an
            // InvocationTargetException, which reaches the caller unchanged.
            return localConstructor.newInstance(
                game,
                goodsId,
                contextId,
                assetId,
                classId,
                instanceId,
                marketHashName,
                price,
                foldUniqueId,
                foldExcludeAssetIds,
                buyMaxPrice,
                income,
                description,
                mask0,
                null
            )
        }
    }

    /**
     * Writes keys in the same order as the option table whether or not they hold defaults, so
     * reading the output back takes the primary-constructor path whenever every key is emitted.
     */
    override fun toJson(writer: JsonWriter, value_: ListingPreviewRequestAssetInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("game")
        stringAdapter.toJson(writer, value_.game)
        writer.name("goods_id")
        stringAdapter.toJson(writer, value_.goodsId)
        writer.name("contextid")
        stringAdapter.toJson(writer, value_.contextId)
        writer.name("assetid")
        stringAdapter.toJson(writer, value_.assetId)
        writer.name("classid")
        stringAdapter.toJson(writer, value_.classId)
        writer.name("instanceid")
        stringAdapter.toJson(writer, value_.instanceId)
        writer.name("market_hash_name")
        stringAdapter.toJson(writer, value_.marketHashName)
        writer.name("price")
        stringAdapter.toJson(writer, value_.price)
        writer.name("fold_unique_key")
        // Whether a null foldUniqueId, exclude_assets, buy_max_price, income or description is
        // emitted depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.foldUniqueId)
        writer.name("exclude_assets")
        // Each element is written as a JSON string inside an array.
        listOfStringAdapter.toJson(writer, value_.foldExcludeAssetIds)
        writer.name("buy_max_price")
        nullableStringAdapter.toJson(writer, value_.buyMaxPrice)
        writer.name("income")
        nullableStringAdapter.toJson(writer, value_.income)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }
}
