/*
 * Reads and writes AuctionFilterConfig as a JSON object with one known key,
 * "zone_flatten_sort_keys", and hands the list to the LifeValue list adapter obtained from Moshi.
 * fromJson records in a bit mask whether the key appeared and picks the constructor from that,
 * while toJson writes the key back even when the list is null.
 */
package com.netease.buff.market.search.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuctionFilterConfigJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AuctionFilterConfig>() {

    /**
     * selectName returns 0 for "zone_flatten_sort_keys" and -1 for any other name.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("zone_flatten_sort_keys")

    private val listAdapter: JsonAdapter<List<AuctionFilterConfig.LifeValue>?> =
            moshi.adapter<List<AuctionFilterConfig.LifeValue>?>(Types.newParameterizedType(List::class.java,
                    AuctionFilterConfig.LifeValue::class.java), emptySet(),
                    "zoneFlattenedSortKeysConfigured")

    /**
     * Holds the defaults constructor, looked up by reflection the first time it is needed and then
     * reused; Volatile makes a stored lookup visible to other threads.
     */
    @Volatile
    private var constructor: Constructor<AuctionFilterConfig>? = null

    override fun fromJson(reader: JsonReader): AuctionFilterConfig? {
        var zoneFlattenedSortKeysConfigured: List<AuctionFilterConfig.LifeValue>? = null
        // A set bit 0 means the key was absent, so the constructor default should apply; all bits
        // start set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    zoneFlattenedSortKeysConfigured = listAdapter.fromJson(reader)
                    // Clearing bit 0 marks the field as supplied even when the JSON value was
                    // null, so -1 becomes 0xfffffffe.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key was present, the constructor is called directly. If it was absent, the call
        // goes through the defaults constructor with the mask, which fills in null.
        if (mask0 == 0xfffffffe.toInt()) {
            return AuctionFilterConfig(
                    zoneFlattenedSortKeysConfigured)
        } else {
            val localConstructor: Constructor<AuctionFilterConfig> =
                    this.constructor ?: AuctionFilterConfig::class.java.getDeclaredConstructor(List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructor = it }
            return localConstructor.newInstance(
                    zoneFlattenedSortKeysConfigured,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AuctionFilterConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("zone_flatten_sort_keys")
        listAdapter.toJson(writer, value_.zoneFlattenedSortKeysConfigured)
        writer.endObject()
    }

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("AuctionFilterConfig").append(')')
    }
}
