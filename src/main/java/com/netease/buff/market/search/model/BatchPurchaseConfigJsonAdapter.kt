/*
 * Converts BatchPurchaseConfig to and from a JSON object whose single known key,
 * "filter_to_pay_preview", carries the rule list, which a Moshi list adapter for
 * FilterToPayPreviewRule handles. Other names are skipped along with their values. Whether the key
 * appeared decides, through a bit mask, which constructor builds the result.
 */
package com.netease.buff.market.search.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BatchPurchaseConfigJsonAdapter(
        moshi: Moshi
) : JsonAdapter<BatchPurchaseConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("filter_to_pay_preview")

    private val listAdapter: JsonAdapter<List<BatchPurchaseConfig.FilterToPayPreviewRule>?> =
            moshi.adapter<List<BatchPurchaseConfig.FilterToPayPreviewRule>?>(Types.newParameterizedType(List::class.java,
                    BatchPurchaseConfig.FilterToPayPreviewRule::class.java), emptySet(), "filterToPayPreviewArgs")

    @Volatile
    private var constructor: Constructor<BatchPurchaseConfig>? = null

    override fun fromJson(reader: JsonReader): BatchPurchaseConfig? {
        var filterToPayPreviewArgs: List<BatchPurchaseConfig.FilterToPayPreviewRule>? = null
        // -1 sets every bit; bit 0 stays set until "filter_to_pay_preview" has been read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    filterToPayPreviewArgs = listAdapter.fromJson(reader)
                    // A present key clears bit 0 even when its value is JSON null, so -1 becomes
                    // 0xfffffffe.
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
        // The plain constructor runs only when the key was read; otherwise the mask tells the
        // defaults constructor to use null.
        if (mask0 == 0xfffffffe.toInt()) {
            return BatchPurchaseConfig(
                    filterToPayPreviewArgs)
        } else {
            // The reflective lookup runs once, and later calls reuse the constructor cached in the
            // volatile field; if two threads race, the lookup is simply repeated.
            val localConstructor: Constructor<BatchPurchaseConfig> =
                    this.constructor ?: BatchPurchaseConfig::class.java.getDeclaredConstructor(List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructor = it }
            return localConstructor.newInstance(
                    filterToPayPreviewArgs,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BatchPurchaseConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key is written even when the list is null.
        writer.name("filter_to_pay_preview")
        listAdapter.toJson(writer, value_.filterToPayPreviewArgs)
        writer.endObject()
    }

    /**
     * 41 is the builder's initial capacity and matches the length of the text built here.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("BatchPurchaseConfig").append(')')
    }
}
