/*
 * Converts the object of remaining withdrawal counts, keyed epay, together and alipay, to and from
 * WalletSummaryResponse.RemainWithdrawCounts. All three values are read as strings through one
 * adapter, and all three are required. fromJson throws on an explicit null as soon as it is read,
 * and on an absent key once the object is closed. Unknown keys are skipped, and toJson writes the
 * three keys in options order.
 */
package com.netease.buff.userCenter.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WalletSummaryResponse_RemainWithdrawCountsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WalletSummaryResponse.RemainWithdrawCounts>() {
    /**
     * The indexes 0, 1 and 2 of these names match the when branches in fromJson, so the order must
     * stay in step with them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("epay", "together", "alipay")

    /**
     * The only value adapter here, shared by all three counts.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "epayRemainCount")

    override fun fromJson(reader: JsonReader): WalletSummaryResponse.RemainWithdrawCounts {
        var epayRemainCount: String? = null
        var togetherRemainCount: String? = null
        var alipayRemainCount: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 marks a key outside options, which is skipped with its value; a
            // duplicate known key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Each count is null-checked right after reading, so a JSON null fails with
                    // the property and key named, before any later key is read.
                    epayRemainCount = stringAdapter.fromJson(reader)
                    if (epayRemainCount == null) {
                        throw Util.unexpectedNull("epayRemainCount", "epay", reader)
                    }
                }
                1 -> {
                    togetherRemainCount = stringAdapter.fromJson(reader)
                    if (togetherRemainCount == null) {
                        throw Util.unexpectedNull("togetherRemainCount", "together", reader)
                    }
                }
                2 -> {
                    alipayRemainCount = stringAdapter.fromJson(reader)
                    if (alipayRemainCount == null) {
                        throw Util.unexpectedNull("alipayRemainCount", "alipay", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Example: {"epay":"3","alipay":"1"} parses without error until this point, then
        // missingProperty throws for togetherRemainCount/"together".
        return WalletSummaryResponse.RemainWithdrawCounts(
            epayRemainCount ?: throw Util.missingProperty("epayRemainCount", "epay", reader),
            togetherRemainCount ?: throw Util.missingProperty("togetherRemainCount",
                "together", reader),
            alipayRemainCount ?: throw Util.missingProperty("alipayRemainCount",
                "alipay", reader))
    }

    /**
     * A null value throws NullPointerException instead of producing JSON null; nullSafe() is
     * needed for nullable use.
     */
    override fun toJson(writer: JsonWriter, value: WalletSummaryResponse.RemainWithdrawCounts?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("epay")
        stringAdapter.toJson(writer, value.epayRemainCount)
        writer.name("together")
        stringAdapter.toJson(writer, value.togetherRemainCount)
        writer.name("alipay")
        stringAdapter.toJson(writer, value.alipayRemainCount)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WalletSummaryResponse.RemainWithdrawCounts)"
    }
}
