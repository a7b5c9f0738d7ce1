/*
 * Converts MarketFilterItemMapContainer to and from JSON, reading only the "data" key and skipping
 * any other key. The map adapter comes from the Moshi instance for Map<String, MarketFilterItem>,
 * so each entry is read by whatever item adapter Moshi resolves. The data field is required: an
 * explicit null or a missing key throws.
 */
package com.netease.buff.market.activity.market.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MarketFilterItemMapContainerJsonAdapter(moshi: Moshi) : JsonAdapter<MarketFilterItemMapContainer>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  /**
   * The parameterized type is needed so that Moshi resolves a map adapter with String keys and
   * MarketFilterItem values.
   */
  private val dataAdapter: JsonAdapter<Map<String, MarketFilterItem>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      MarketFilterItem::class.java), emptySet(), "data")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("MarketFilterItemMapContainer").append(')') }

  override fun fromJson(reader: JsonReader): MarketFilterItemMapContainer {
    var data_: Map<String, MarketFilterItem>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws here. If "data" appears twice, the later value replaces
          // the earlier one.
          data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
        }
      }
    }
    reader.endObject()
    return MarketFilterItemMapContainer(
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MarketFilterItemMapContainer?) {
    // A null container throws; callers must wrap the adapter with nullSafe to write nulls.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
