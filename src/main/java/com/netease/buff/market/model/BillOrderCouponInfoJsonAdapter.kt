/*
 * Converts BillOrderCouponInfo to and from a two-key JSON object. Both fields are required,
 * non-null strings. Unknown keys are skipped.
 */
package com.netease.buff.market.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class BillOrderCouponInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<BillOrderCouponInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("coupon_discount",
      "original_price")

  /**
   * Shared by both properties, since each is a non-null String.
   */
  private val discountedPriceAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "discountedPrice")

  public override fun fromJson(reader: JsonReader): BillOrderCouponInfo {
    var discountedPrice: String? = null
    var originalPrice: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull, while a key that never appears
        // fails later with missingProperty.
        0 -> discountedPrice = discountedPriceAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("discountedPrice", "coupon_discount", reader)
        1 -> originalPrice = discountedPriceAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("originalPrice", "original_price", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Either property still null at this point means its key was absent, so construction is
    // refused instead of building a partial object.
    return BillOrderCouponInfo(
        discountedPrice = discountedPrice ?: throw Util.missingProperty("discountedPrice",
            "coupon_discount", reader),
        originalPrice = originalPrice ?: throw Util.missingProperty("originalPrice",
            "original_price", reader)
    )
  }

  /**
   * Writes coupon_discount first, then original_price, whatever order the keys were read in.
   */
  public override fun toJson(writer: JsonWriter, value_: BillOrderCouponInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("coupon_discount")
    discountedPriceAdapter.toJson(writer, value_.discountedPrice)
    writer.name("original_price")
    discountedPriceAdapter.toJson(writer, value_.originalPrice)
    writer.endObject()
  }

  public override fun toString(): String {
    return "GeneratedJsonAdapter(BillOrderCouponInfo)"
  }
}
