/*
 * Converts a deduction record to and from BillOrder.AuctionInfo.DeductInfo JSON; the record holds
 * a user amount and a platform amount, both as strings. Reading skips unknown keys and requires
 * both amounts, and writing emits them in the same order as the name table.
 */
package com.netease.buff.market.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BillOrder_AuctionInfo_DeductInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<BillOrder.AuctionInfo.DeductInfo>() {
    /**
     * Index 0 maps to user_amount and 1 to platform_amount in the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "user_amount",
        "platform_amount"
    )
    /**
     * Both amounts are read with this one non-null String adapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userAmount")

    override fun fromJson(reader: JsonReader): BillOrder.AuctionInfo.DeductInfo {
        var userAmount: String? = null
        var platformAmount: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A null for either key throws immediately, while a missing key throws only after the
            // object is closed.
            when (reader.selectName(options)) {
                0 -> userAmount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "userAmount", "user_amount", reader
                )
                1 -> platformAmount = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "platformAmount", "platform_amount", reader
                )
                -1 -> {
                    // Extra keys and their values are discarded without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both amounts are required; for example, {"user_amount":"1.00"} parses fully and then
        // fails here on platformAmount.
        return BillOrder.AuctionInfo.DeductInfo(
            userAmount = userAmount ?: throw Util.missingProperty(
                "userAmount",
                "user_amount",
                reader
            ),
            platformAmount = platformAmount ?: throw Util.missingProperty(
                "platformAmount",
                "platform_amount",
                reader
            )
        )
    }

    /**
     * A null value throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: BillOrder.AuctionInfo.DeductInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_amount")
        stringAdapter.toJson(writer, value_.userAmount)
        writer.name("platform_amount")
        stringAdapter.toJson(writer, value_.platformAmount)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 54 is 21 for the prefix, 32 for the type name and 1 for the parenthesis.
        return buildString(54) {
            append("GeneratedJsonAdapter(")
            append("BillOrder.AuctionInfo.DeductInfo")
            append(')')
        }
    }
}
