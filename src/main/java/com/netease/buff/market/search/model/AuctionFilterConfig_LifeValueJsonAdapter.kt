/*
 * Reads and writes AuctionFilterConfig.LifeValue as a JSON object with the keys "value" and
 * "life", passing each to a Moshi adapter for String or LifeSpanConfig. Only life has a default in
 * the data class, so fromJson records just its presence, in bit 1 of a mask, and chooses between
 * the plain constructor and the defaults constructor.
 */
package com.netease.buff.market.search.model

import com.netease.buff.core.model.config.LifeSpanConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuctionFilterConfig_LifeValueJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AuctionFilterConfig.LifeValue>() {

    /**
     * The order sets the indexes: selectName yields 0 for "value", 1 for "life" and -1 for
     * anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("value",
            "life")

    private val valueAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
            "value")

    private val lifeAdapter: JsonAdapter<LifeSpanConfig?> = moshi.adapter<LifeSpanConfig?>(LifeSpanConfig::class.java,
            emptySet(), "life")

    @Volatile
    private var constructor: Constructor<AuctionFilterConfig.LifeValue>? = null

    override fun fromJson(reader: JsonReader): AuctionFilterConfig.LifeValue {
        var value: String? = null
        var life: LifeSpanConfig? = null
        // All bits set means every defaulted parameter is missing; bit 1 stands for life.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The mask is not updated here: value has no default, so a missing key just
                    // leaves it null.
                    value = valueAdapter.fromJson(reader)
                }
                1 -> {
                    life = lifeAdapter.fromJson(reader)
                    // Example: -1 and 0xfffffffd gives 0xfffffffd, the value checked after the
                    // loop.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With life present, the plain constructor gets both values. Otherwise the defaults
        // constructor receives the mask and fills life with its null default.
        if (mask0 == 0xfffffffd.toInt()) {
            return AuctionFilterConfig.LifeValue(
                    value,
                    life)
        } else {
            // The constructor is looked up once by its parameter types (String, LifeSpanConfig,
            // the int mask and the marker) and then kept in the volatile field.
            val localConstructor: Constructor<AuctionFilterConfig.LifeValue> =
                    this.constructor ?: AuctionFilterConfig.LifeValue::class.java.getDeclaredConstructor(String::class.java,
                            LifeSpanConfig::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructor = it }
            return localConstructor.newInstance(
                    value,
                    life,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AuctionFilterConfig.LifeValue?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        valueAdapter.toJson(writer, value_.value)
        // Both keys are always written, in this order, whatever their values.
        writer.name("life")
        lifeAdapter.toJson(writer, value_.life)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("AuctionFilterConfig.LifeValue").append(')')
    }
}
