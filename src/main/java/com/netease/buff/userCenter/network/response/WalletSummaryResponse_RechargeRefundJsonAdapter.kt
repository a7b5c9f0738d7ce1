/*
 * Converts the recharge refund JSON object to and from WalletSummaryResponse.RechargeRefund.
 * fromJson collects the four known keys into locals, skips any others, and always calls the
 * four-argument constructor, so no default mask is kept. page_url and title must be present and
 * non-null. refundable_alipay_balance_desc and tips may be absent or null, and then become null.
 */
package com.netease.buff.userCenter.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WalletSummaryResponse_RechargeRefundJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WalletSummaryResponse.RechargeRefund>() {
    /**
     * The indexes 0 to 3 of these names are the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("page_url", "title",
        "refundable_alipay_balance_desc", "tips")

    /**
     * Used for the two required keys, page_url and title, whose results are null-checked.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "pageUrl")

    /**
     * Used for the two optional keys; its result is stored without a null check.
     */
    private val optionalStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "refundableAlipayBalanceDesc")

    override fun fromJson(reader: JsonReader): WalletSummaryResponse.RechargeRefund {
        var pageUrl: String? = null
        var pageTitle: String? = null
        var refundableAlipayBalanceDesc: String? = null
        var tips: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped with their values, and a repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null throws unexpectedNull at once. A missing key is only
                    // detected after endObject, through missingProperty, which names both the
                    // property and the JSON key.
                    pageUrl = stringAdapter.fromJson(reader)
                    if (pageUrl == null) {
                        throw Util.unexpectedNull("pageUrl", "page_url", reader)
                    }
                }
                1 -> {
                    pageTitle = stringAdapter.fromJson(reader)
                    if (pageTitle == null) {
                        throw Util.unexpectedNull("pageTitle", "title", reader)
                    }
                }
                2 -> {
                    refundableAlipayBalanceDesc = optionalStringAdapter.fromJson(reader)
                }
                3 -> {
                    tips = optionalStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Example: an object with only page_url and title builds a RechargeRefund whose last two
        // arguments are null; an object lacking title throws here for pageTitle/"title".
        return WalletSummaryResponse.RechargeRefund(
            pageUrl ?: throw Util.missingProperty("pageUrl", "page_url", reader),
            pageTitle ?: throw Util.missingProperty("pageTitle", "title", reader),
            refundableAlipayBalanceDesc,
            tips)
    }

    /**
     * A null value throws NullPointerException. The tips key is written from
     * value.firstPromptContent, and all four keys are always written in options order.
     */
    override fun toJson(writer: JsonWriter, value: WalletSummaryResponse.RechargeRefund?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page_url")
        stringAdapter.toJson(writer, value.pageUrl)
        writer.name("title")
        stringAdapter.toJson(writer, value.pageTitle)
        writer.name("refundable_alipay_balance_desc")
        optionalStringAdapter.toJson(writer, value.refundableAlipayBalanceDesc)
        writer.name("tips")
        optionalStringAdapter.toJson(writer, value.firstPromptContent)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WalletSummaryResponse.RechargeRefund)"
    }
}
