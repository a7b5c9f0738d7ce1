/*
 * Converts MarketFilterItem to and from JSON, matching the three keys by index and passing each
 * value to a nullable String adapter. While reading, a bit mask records which keys appeared. When
 * all three appear, it calls the constructor directly. Otherwise it calls Kotlin's synthetic
 * default-argument constructor, found once by reflection and kept in a volatile cache, so absent
 * fields take their declared defaults.
 */
package com.netease.buff.market.activity.market.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MarketFilterItemJsonAdapter(moshi: Moshi) : JsonAdapter<MarketFilterItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value", "name", "display_price")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "value")

  @Volatile
  private var constructorCache: Constructor<MarketFilterItem>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("MarketFilterItem").append(')') }

  override fun fromJson(reader: JsonReader): MarketFilterItem {
    // Starts with all bits set. Reading value clears bit 0, name clears bit 1 and display_price
    // clears bit 2.
    var mask1 = -1
    var value_: String? = null
    var name: String? = null
    var displayPrice: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their values, so extra fields never fail the
          // read.
          reader.skipValue()
        }
        0 -> {
          value_ = stringAdapter.fromJson(reader)
          mask1 = mask1 and 0x1.inv()
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          mask1 = mask1 and 0x2.inv()
        }
        2 -> {
          displayPrice = stringAdapter.fromJson(reader)
          mask1 = mask1 and 0x4.inv()
        }
      }
    }
    reader.endObject()
    // Equal only when all three low bits are cleared. Example: only "name" present gives -1 and
    // ~2, which is 0xfffffffd, so the reflective path runs.
    if (mask1 == 0xfffffff8.toInt()) {
      return MarketFilterItem(
          value = value_,
          name = name,
          displayPrice = displayPrice)
    } else {
      // Two threads may both look up the constructor; either result works, and volatile publishes
      // it. Set bits in the mask passed below tell the constructor which parameters take their
      // defaults.
      val localConstructor: Constructor<MarketFilterItem> = this.constructorCache ?:
          MarketFilterItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorCache = it }
      return localConstructor.newInstance(
        value_,
        name,
        displayPrice,
        mask1,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MarketFilterItem?) {
    // A null item throws here, so callers must wrap the adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in a fixed order, and each value, null included, goes through the String
    // adapter.
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("display_price")
    stringAdapter.toJson(writer, value_.displayPrice)
    writer.endObject()
  }
}
