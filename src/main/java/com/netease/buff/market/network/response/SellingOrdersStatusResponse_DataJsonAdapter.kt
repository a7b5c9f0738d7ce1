/*
 * Converts SellingOrdersStatusResponse.Data to and from a JSON object holding two string lists,
 * "sell_orders" and "auction_sell_orders". fromJson requires both keys with non-null values, skips
 * any others and passes both lists to the constructor. toJson writes them back under the same
 * names.
 */
package com.netease.buff.market.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

// Generated code by Moshi
internal class SellingOrdersStatusResponse_DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SellingOrdersStatusResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sell_orders",
      "auction_sell_orders")

  /**
   * One List<String> adapter serves both keys.
   */
  private val sellOrderIdsAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "sellOrderIds")

  /**
   * 54 is the exact length: 21 for the prefix, 32 for "SellingOrdersStatusResponse.Data" and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("SellingOrdersStatusResponse.Data").append(')') }

  override fun fromJson(reader: JsonReader): SellingOrdersStatusResponse.Data {
    var sellOrderIds: List<String>? = null
    var auctionSellOrderIds: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for either list throws at once, while an empty array is accepted as an
            // empty list.
            sellOrderIds = sellOrderIdsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sellOrderIds", "sell_orders",
                reader)
        }
        1 -> {
            auctionSellOrderIds = sellOrderIdsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("auctionSellOrderIds", "auction_sell_orders", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are detected only here, after endObject, so a response lacking
    // "auction_sell_orders" fails even when "sell_orders" is valid.
    return SellingOrdersStatusResponse.Data(
        sellOrderIds = sellOrderIds ?: throw Util.missingProperty("sellOrderIds", "sell_orders",
            reader),
        auctionSellOrderIds = auctionSellOrderIds ?: throw Util.missingProperty("auctionSellOrderIds", "auction_sell_orders", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SellingOrdersStatusResponse.Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("sell_orders")
    sellOrderIdsAdapter.toJson(writer, value.sellOrderIds)

    writer.name("auction_sell_orders")
    sellOrderIdsAdapter.toJson(writer, value.auctionSellOrderIds)
    writer.endObject()
  }
}
