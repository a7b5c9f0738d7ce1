/*
 * Converts SingleGoodsSellingArg to and from a JSON object with a single "sellingType" field,
 * handing the value itself to the LocalSellingType adapter obtained from Moshi. Reading matches
 * each name against options, and writing always emits the one field.
 */
package com.netease.buff.market_goods.ui.goodsSelling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import selling.LocalSellingType


class MarketSingleGoodsSellingContainerFragment_SingleGoodsSellingArgJsonAdapter(moshi: Moshi) : JsonAdapter<MarketSingleGoodsSellingContainerFragment.SingleGoodsSellingArg>() {
    /**
     * Position 0 here is what selectName returns for "sellingType", so the when branches depend on
     * this order.
     */
    val options: JsonReader.Options = JsonReader.Options.of("sellingType")
    val sellingTypeAdapter: JsonAdapter<LocalSellingType> = moshi.adapter(LocalSellingType::class.java, emptySet(), "sellingType")

    override fun fromJson(reader: JsonReader): MarketSingleGoodsSellingContainerFragment.SingleGoodsSellingArg {
        var sellingType: LocalSellingType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails at once instead of leaving the field unset.
                    sellingType = sellingTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sellingType", "sellingType", reader)
                }
                -1 -> {
                    // selectName returns -1 for unknown names; skipping both name and value moves
                    // the reader to the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without the field, such as {}, throws after endObject.
        return MarketSingleGoodsSellingContainerFragment.SingleGoodsSellingArg(sellingType ?: throw Util.missingProperty("sellingType", "sellingType", reader))
    }

    override fun toJson(writer: JsonWriter, value_: MarketSingleGoodsSellingContainerFragment.SingleGoodsSellingArg?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sellingType")
        sellingTypeAdapter.toJson(writer, value_.sellingType)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(MarketSingleGoodsSellingContainerFragment.SingleGoodsSellingArg)"
    }
}
