/*
 * Converts the JSON object for an auction's bill details to and from BillOrder.AuctionInfo using
 * Moshi. fromJson matches each key against a fixed name table and holds each value in a local
 * variable. It builds the object only after the closing brace, so missing required fields are
 * found in one place at the end. Deposit states and deduction records go to adapters taken from
 * the Moshi instance at construction. toJson writes all twelve keys back in the table's order.
 */
package com.netease.buff.market.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BillOrder_AuctionInfoJsonAdapter(moshi: Moshi) : JsonAdapter<BillOrder.AuctionInfo>() {
    /**
     * The position of each name here is the number selectName returns, so the branches in fromJson
     * must keep the same order; inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "bid_price",
        "buyer_deposit_price",
        "buyer_deposit_state",
        "buyer_deposit_deduct_info",
        "seller_deposit_price",
        "seller_deposit_state",
        "seller_deposit_deduct_info",
        "buyer_order_deduct_info",
        "is_buyout",
        "refund_amount",
        "income",
        "can_cancel_pay"
    )
    /**
     * One non-null String adapter serves all four required price fields; a JSON null from it is
     * turned into an error by the caller, not here.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "bidPrice")
    private val depositStateAdapter: JsonAdapter<BillOrder.AuctionInfo.DepositState> =
        moshi.adapter(BillOrder.AuctionInfo.DepositState::class.java, emptySet(), "buyerDepositState")
    private val deductInfoAdapter: JsonAdapter<BillOrder.AuctionInfo.DeductInfo> =
        moshi.adapter(BillOrder.AuctionInfo.DeductInfo::class.java, emptySet(), "buyerDepositDeductInfo")
    /**
     * Boolean::class.java is the primitive boolean type, so is_buyout has no null form here;
     * canCancelPayAdapter below uses the boxed type so that it can return null.
     */
    private val isBuyoutAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isBuyout")
    /**
     * This nullable String adapter is shared by refund_amount and income, the two optional string
     * fields.
     */
    private val refundAmountAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "refundAmount")
    private val canCancelPayAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "canCancelPay")

    /**
     * A key that appears twice keeps its last value, since each branch simply overwrites its local
     * variable.
     */
    override fun fromJson(reader: JsonReader): BillOrder.AuctionInfo {
        var bidPrice: String? = null
        var buyerDepositPrice: String? = null
        var buyerDepositState: BillOrder.AuctionInfo.DepositState? = null
        var buyerDepositDeductInfo: BillOrder.AuctionInfo.DeductInfo? = null
        var sellerDepositPrice: String? = null
        var sellerDepositState: BillOrder.AuctionInfo.DepositState? = null
        var sellerDepositDeductInfo: BillOrder.AuctionInfo.DeductInfo? = null
        var buyerOrderDeductInfo: BillOrder.AuctionInfo.DeductInfo? = null
        var isBuyout: Boolean? = null
        var refundAmount: String? = null
        var income: String? = null
        var canCancelPay: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit "bid_price": null fails at once with unexpectedNull, while an absent
                // key is only caught after endObject; the other required fields follow the same
                // pattern.
                0 -> bidPrice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "bidPrice", "bid_price", reader
                )
                1 -> buyerDepositPrice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "buyerDepositPrice", "buyer_deposit_price", reader
                )
                2 -> buyerDepositState = depositStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "buyerDepositState", "buyer_deposit_state", reader
                )
                // The three deduction-info fields, refund_amount, income and can_cancel_pay accept
                // null or absence and stay null without any error.
                3 -> buyerDepositDeductInfo = deductInfoAdapter.fromJson(reader)
                4 -> sellerDepositPrice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "sellerDepositPrice", "seller_deposit_price", reader
                )
                5 -> sellerDepositState = depositStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "sellerDepositState", "seller_deposit_state", reader
                )
                6 -> sellerDepositDeductInfo = deductInfoAdapter.fromJson(reader)
                7 -> buyerOrderDeductInfo = deductInfoAdapter.fromJson(reader)
                8 -> isBuyout = isBuyoutAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "isBuyout", "is_buyout", reader
                )
                9 -> refundAmount = refundAmountAdapter.fromJson(reader)
                10 -> income = refundAmountAdapter.fromJson(reader)
                11 -> canCancelPay = canCancelPayAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped together with their whole value, nested objects
                    // included, so new server fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required field is checked here with missingProperty. For example, an object with
        // every key except "is_buyout" reads to the end and then throws at the isBuyout argument,
        // naming both the property and the JSON key.
        return BillOrder.AuctionInfo(
            bidPrice = bidPrice ?: throw Util.missingProperty("bidPrice", "bid_price", reader),
            buyerDepositPrice = buyerDepositPrice
                ?: throw Util.missingProperty("buyerDepositPrice", "buyer_deposit_price", reader),
            buyerDepositState = buyerDepositState
                ?: throw Util.missingProperty("buyerDepositState", "buyer_deposit_state", reader),
            buyerDepositDeductInfo = buyerDepositDeductInfo,
            sellerDepositPrice = sellerDepositPrice
                ?: throw Util.missingProperty("sellerDepositPrice", "seller_deposit_price", reader),
            sellerDepositState = sellerDepositState
                ?: throw Util.missingProperty("sellerDepositState", "seller_deposit_state", reader),
            sellerDepositDeductInfo = sellerDepositDeductInfo,
            buyerOrderDeductInfo = buyerOrderDeductInfo,
            isBuyout = isBuyout ?: throw Util.missingProperty("isBuyout", "is_buyout", reader),
            refundAmount = refundAmount,
            income = income,
            canCancelPay = canCancelPay
        )
    }

    /**
     * Unlike fromJson, writing does not accept a null root value; callers must wrap the adapter
     * with nullSafe() to write one.
     */
    override fun toJson(writer: JsonWriter, value_: BillOrder.AuctionInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including optional ones whose value is null, and the order matches
        // the options table.
        writer.beginObject()
        writer.name("bid_price")
        stringAdapter.toJson(writer, value_.bidPrice)
        writer.name("buyer_deposit_price")
        stringAdapter.toJson(writer, value_.buyerDepositPrice)
        writer.name("buyer_deposit_state")
        depositStateAdapter.toJson(writer, value_.buyerDepositState)
        writer.name("buyer_deposit_deduct_info")
        deductInfoAdapter.toJson(writer, value_.buyerDepositDeductInfo)
        writer.name("seller_deposit_price")
        stringAdapter.toJson(writer, value_.sellerDepositPrice)
        writer.name("seller_deposit_state")
        depositStateAdapter.toJson(writer, value_.sellerDepositState)
        writer.name("seller_deposit_deduct_info")
        deductInfoAdapter.toJson(writer, value_.sellerDepositDeductInfo)
        writer.name("buyer_order_deduct_info")
        deductInfoAdapter.toJson(writer, value_.buyerOrderDeductInfo)
        writer.name("is_buyout")
        isBuyoutAdapter.toJson(writer, value_.isBuyout)
        writer.name("refund_amount")
        refundAmountAdapter.toJson(writer, value_.refundAmount)
        writer.name("income")
        refundAmountAdapter.toJson(writer, value_.income)
        writer.name("can_cancel_pay")
        canCancelPayAdapter.toJson(writer, value_.canCancelPay)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 43 equals the final length: 21 characters for the prefix, 21 for the type
        // name and 1 for the closing parenthesis.
        return buildString(43) {
            append("GeneratedJsonAdapter(")
            append("BillOrder.AuctionInfo")
            append(')')
        }
    }
}
