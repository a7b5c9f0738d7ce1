/*
 * Reads and writes the wallet summary JSON object as WalletSummaryResponse.Data, passing nested
 * values to adapters taken from the supplied Moshi instance. fromJson matches each key against a
 * fixed list of names and stores the value in a local. It also keeps a bit mask of which
 * parameters that have defaults were seen. It then builds Data through the plain constructor when
 * every defaulted key appeared, and otherwise through a reflected constructor that takes the mask.
 * toJson writes all fifteen keys back in the same order as the name list.
 */
package com.netease.buff.userCenter.network.response

import com.netease.buff.userCenter.pay.model.EJZBAuthInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WalletSummaryResponse_DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WalletSummaryResponse.Data>() {
    /**
     * The order of these names must match the indexes in fromJson's when branches, because
     * selectName returns the position of the matched name; reordering would send values into the
     * wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cash_amount",
        "frozen_amount", "alipay_amount", "alipay_frozen_amount",
        "alipay_able_withdraw_amount", "alipay_unable_withdraw_amount", "epay_amount",
        "epay_frozen_amount", "epay_able_withdraw_amount", "epay_unable_withdraw_amount",
        "remain_withdraw_counts", "allow_large_amount_withdraw_new", "ejzb_auth",
        "settle_pending_amount", "alipay_refund_info")

    /**
     * Shared by the ten amount keys from cash_amount through epay_unable_withdraw_amount;
     * settle_pending_amount reads through its own String adapter below.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "totalUnfrozenAmount")

    private val remainWithdrawCountsAdapter:
            JsonAdapter<WalletSummaryResponse.RemainWithdrawCounts> =
        moshi.adapter(WalletSummaryResponse.RemainWithdrawCounts::class.java, emptySet(),
            "remainWithdrawCounts")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "allowLargeAmountWithdraw")

    private val ejzbAuthInfoAdapter: JsonAdapter<EJZBAuthInfo> =
        moshi.adapter(EJZBAuthInfo::class.java, emptySet(), "ejzbAuthInfo")

    private val unsettledBalanceAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "unsettledBalance")

    private val rechargeRefundAdapter: JsonAdapter<WalletSummaryResponse.RechargeRefund> =
        moshi.adapter(WalletSummaryResponse.RechargeRefund::class.java, emptySet(),
            "alipayRefundInfo")

    @Volatile
    private var constructorRef: Constructor<WalletSummaryResponse.Data>? = null

    override fun fromJson(reader: JsonReader): WalletSummaryResponse.Data {
        // Bit i stands for constructor parameter i, and starting at -1 sets every bit, meaning
        // "not seen, use the default". Bits 2 to 14 are cleared as their keys are read. Bits 0 and
        // 1 are never cleared because cash_amount and frozen_amount have no default.
        var mask0 = -1
        var totalUnfrozenAmount: String? = null
        var frozenTotal: String? = null
        var aliPayAmount: String? = null
        var aliPayFrozen: String? = null
        var aliPayAbleWithdraw: String? = null
        var aliPayUnableWithdraw: String? = null
        var ePayAmount: String? = null
        var ePayFrozen: String? = null
        var ePayAbleWithdraw: String? = null
        var ePayUnableWithdraw: String? = null
        var remainWithdrawCounts: WalletSummaryResponse.RemainWithdrawCounts? = null
        // Starts as false rather than null because the reflective path passes this value even when
        // the key is absent. Boolean::class.java there is the primitive boolean, and a null
        // argument could not be unboxed into it.
        var allowLargeAmountWithdraw: Boolean? = false
        var ejzbAuthInfo: EJZBAuthInfo? = null
        var unsettledBalance: String? = null
        var alipayRefundInfo: WalletSummaryResponse.RechargeRefund? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for a name not in options; that key and its whole value are
            // skipped, so extra fields do not fail parsing. A key seen twice is read again, and
            // the later value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Here a required key only rejects an explicit JSON null; an absent key is caught
                // after the loop by missingProperty.
                0 -> {
                    totalUnfrozenAmount = stringAdapter.fromJson(reader)
                    if (totalUnfrozenAmount == null) {
                        throw Util.unexpectedNull("totalUnfrozenAmount", "cash_amount", reader)
                    }
                }
                1 -> {
                    frozenTotal = stringAdapter.fromJson(reader)
                    if (frozenTotal == null) {
                        throw Util.unexpectedNull("frozenTotal", "frozen_amount", reader)
                    }
                }
                2 -> {
                    aliPayAmount = stringAdapter.fromJson(reader)
                    if (aliPayAmount == null) {
                        throw Util.unexpectedNull("aliPayAmount", "alipay_amount", reader)
                    }
                    // The bit is cleared only after the null check passes, so a cleared bit for a
                    // non-null parameter guarantees that its local holds a value; the !! calls on
                    // the direct path rely on this. Example: reading alipay_amount turns -1
                    // (0xffffffff) into 0xfffffffb.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    aliPayFrozen = stringAdapter.fromJson(reader)
                    if (aliPayFrozen == null) {
                        throw Util.unexpectedNull("aliPayFrozen", "alipay_frozen_amount", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    aliPayAbleWithdraw = stringAdapter.fromJson(reader)
                    if (aliPayAbleWithdraw == null) {
                        throw Util.unexpectedNull("aliPayAbleWithdraw",
                            "alipay_able_withdraw_amount", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    aliPayUnableWithdraw = stringAdapter.fromJson(reader)
                    if (aliPayUnableWithdraw == null) {
                        throw Util.unexpectedNull("aliPayUnableWithdraw",
                            "alipay_unable_withdraw_amount", reader)
                    }
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    ePayAmount = stringAdapter.fromJson(reader)
                    if (ePayAmount == null) {
                        throw Util.unexpectedNull("ePayAmount", "epay_amount", reader)
                    }
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    ePayFrozen = stringAdapter.fromJson(reader)
                    if (ePayFrozen == null) {
                        throw Util.unexpectedNull("ePayFrozen", "epay_frozen_amount", reader)
                    }
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    ePayAbleWithdraw = stringAdapter.fromJson(reader)
                    if (ePayAbleWithdraw == null) {
                        throw Util.unexpectedNull("ePayAbleWithdraw",
                            "epay_able_withdraw_amount", reader)
                    }
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    ePayUnableWithdraw = stringAdapter.fromJson(reader)
                    if (ePayUnableWithdraw == null) {
                        throw Util.unexpectedNull("ePayUnableWithdraw",
                            "epay_unable_withdraw_amount", reader)
                    }
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    // There is no null check here, so an explicit JSON null is accepted and still
                    // clears bit 10. Null is then passed instead of the constructor default.
                    remainWithdrawCounts = remainWithdrawCountsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    // Unlike the other nullable-typed locals, this one rejects an explicit null,
                    // because its parameter is a non-null Boolean.
                    allowLargeAmountWithdraw = booleanAdapter.fromJson(reader)
                    if (allowLargeAmountWithdraw == null) {
                        throw Util.unexpectedNull("allowLargeAmountWithdraw",
                            "allow_large_amount_withdraw_new", reader)
                    }
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    ejzbAuthInfo = ejzbAuthInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    // An explicit null for settle_pending_amount also clears bit 13, so it
                    // overrides the default with null, as with the other nullable parameters.
                    unsettledBalance = unsettledBalanceAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    alipayRefundInfo = rechargeRefundAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
            }
        }
        reader.endObject()
        // Every parameter with a default value was present in the JSON
        if (mask0 == 0xffff8003.toInt()) {
            // Example: with all fifteen keys present, bits 2 to 14 are cleared, leaving 0xffff8003
            // (bits 0, 1 and 15 upward still set), and this branch runs. cash_amount and
            // frozen_amount are still checked with missingProperty because no bit records whether
            // they appeared.
            return WalletSummaryResponse.Data(
                totalUnfrozenAmount ?: throw Util.missingProperty("totalUnfrozenAmount",
                    "cash_amount", reader),
                frozenTotal ?: throw Util.missingProperty("frozenTotal",
                    "frozen_amount", reader),
                aliPayAmount!!,
                aliPayFrozen!!,
                aliPayAbleWithdraw!!,
                aliPayUnableWithdraw!!,
                ePayAmount!!,
                ePayFrozen!!,
                ePayAbleWithdraw!!,
                ePayUnableWithdraw!!,
                remainWithdrawCounts,
                allowLargeAmountWithdraw!!,
                ejzbAuthInfo,
                unsettledBalance,
                alipayRefundInfo)
        } else {
            // This branch runs when any defaulted key was absent. For example, a response lacking
            // only alipay_refund_info leaves bit 14 set, giving 0xffffc003. The types list the
            // fifteen properties, then the int mask and Util.DEFAULT_CONSTRUCTOR_MARKER, which is
            // the shape of Kotlin's synthetic default-argument constructor. The lookup throws
            // NoSuchMethodException if Data's parameters change and this list does not.
            val localConstructor = constructorRef ?:
            WalletSummaryResponse.Data::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                WalletSummaryResponse.RemainWithdrawCounts::class.java,
                Boolean::class.java,
                EJZBAuthInfo::class.java,
                String::class.java,
                WalletSummaryResponse.RechargeRefund::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            // A set bit in mask0 tells the constructor to ignore the passed value and use the
            // default, so the null locals for absent keys do no harm. The trailing null fills the
            // marker slot.
            return localConstructor.newInstance(
                totalUnfrozenAmount ?: throw Util.missingProperty("totalUnfrozenAmount",
                    "cash_amount", reader),
                frozenTotal ?: throw Util.missingProperty("frozenTotal",
                    "frozen_amount", reader),
                aliPayAmount,
                aliPayFrozen,
                aliPayAbleWithdraw,
                aliPayUnableWithdraw,
                ePayAmount,
                ePayFrozen,
                ePayAbleWithdraw,
                ePayUnableWithdraw,
                remainWithdrawCounts,
                allowLargeAmountWithdraw,
                ejzbAuthInfo,
                unsettledBalance,
                alipayRefundInfo,
                mask0,
                null)
        }
    }

    /**
     * A null value is rejected here rather than written as JSON null; wrapping the adapter with
     * nullSafe() handles null before this is reached. Every key is written in options order,
     * nullable ones included, so the output can be read back by fromJson.
     */
    override fun toJson(writer: JsonWriter, value: WalletSummaryResponse.Data?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cash_amount")
        stringAdapter.toJson(writer, value.totalUnfrozenAmount)
        writer.name("frozen_amount")
        stringAdapter.toJson(writer, value.frozenTotal)
        writer.name("alipay_amount")
        stringAdapter.toJson(writer, value.aliPayAmount)
        writer.name("alipay_frozen_amount")
        stringAdapter.toJson(writer, value.aliPayFrozen)
        writer.name("alipay_able_withdraw_amount")
        stringAdapter.toJson(writer, value.aliPayAbleWithdraw)
        writer.name("alipay_unable_withdraw_amount")
        stringAdapter.toJson(writer, value.aliPayUnableWithdraw)
        writer.name("epay_amount")
        stringAdapter.toJson(writer, value.ePayAmount)
        writer.name("epay_frozen_amount")
        stringAdapter.toJson(writer, value.ePayFrozen)
        writer.name("epay_able_withdraw_amount")
        stringAdapter.toJson(writer, value.ePayAbleWithdraw)
        writer.name("epay_unable_withdraw_amount")
        stringAdapter.toJson(writer, value.ePayUnableWithdraw)
        writer.name("remain_withdraw_counts")
        remainWithdrawCountsAdapter.toJson(writer, value.remainWithdrawCounts)
        writer.name("allow_large_amount_withdraw_new")
        booleanAdapter.toJson(writer, value.allowLargeAmountWithdraw)
        writer.name("ejzb_auth")
        ejzbAuthInfoAdapter.toJson(writer, value.ejzbAuthInfo)
        writer.name("settle_pending_amount")
        unsettledBalanceAdapter.toJson(writer, value.unsettledBalance)
        writer.name("alipay_refund_info")
        rechargeRefundAdapter.toJson(writer, value.alipayRefundInfo)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WalletSummaryResponse.Data)"
    }
}
