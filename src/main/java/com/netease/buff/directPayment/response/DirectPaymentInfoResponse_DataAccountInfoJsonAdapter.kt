/*
 * Parses and writes the account-info object of the direct payment response with Moshi, mapping
 * five snake_case JSON names onto the Kotlin properties. fromJson reads names by their index in
 * options and records in a bitmask which properties were present. If all five were seen it calls
 * the primary constructor; otherwise it calls the Kotlin defaults constructor, found by reflection
 * and cached, so that absent properties keep their declared defaults. toJson writes the same five
 * names in a fixed order.
 */
package com.netease.buff.directPayment.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DirectPaymentInfoResponse_DataAccountInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DirectPaymentInfoResponse.DataAccountInfo>() {
    /**
     * Order matters: selectName returns the index into this list, and the when branches below
     * depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("alipay_account", "id_card", "realname", "mask_alipay_account", "mobile_is_foreign")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "alipayAccount")
    /**
     * The primitive Boolean adapter returns null for a JSON null, which fromJson turns into an
     * error instead of storing it.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet<Annotation>(), "mobileIsForeign")
    /**
     * Looked up lazily on the first object with missing fields; racing threads may each look it
     * up, but they store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<DirectPaymentInfoResponse.DataAccountInfo>? = null
    override fun fromJson(reader: JsonReader): DirectPaymentInfoResponse.DataAccountInfo {
        var alipayAccount: String? = null
        var idCard: String? = null
        var realname: String? = null
        var maskAlipayAccount: String? = null
        var mobileIsForeign: Boolean = false
        // Each bit that is cleared marks a property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    alipayAccount = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    idCard = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    realname = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    maskAlipayAccount = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    // An explicit null here throws, while an absent key leaves the false default
                    // in place.
                    mobileIsForeign = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mobileIsForeign", "mobile_is_foreign", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All five bits cleared: -1 with bits 0x1 to 0x10 cleared is binary ...11100000, which is
        // -32.
        if (mask0 == -32) {
            return DirectPaymentInfoResponse.DataAccountInfo(
                alipayAccount = alipayAccount,
                idCard = idCard,
                realname = realname,
                maskAlipayAccount = maskAlipayAccount,
                mobileIsForeign = mobileIsForeign
            )
        }
        // Some properties were missing: let the defaults constructor fill them in.
        val localConstructor: Constructor<DirectPaymentInfoResponse.DataAccountInfo> = this.constructorRef
            ?: DirectPaymentInfoResponse.DataAccountInfo::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The defaults constructor uses the property value where a mask bit is clear and the
        // declared default where it is set; e.g. with only mobile_is_foreign absent, mask0 is -16,
        // so only bit 0x10 is set.
        return localConstructor.newInstance(
            alipayAccount,
            idCard,
            realname,
            maskAlipayAccount,
            mobileIsForeign,
            mask0,
            null
        )
    }

    /**
     * Every property is written, including null strings, so output keys don't depend on which were
     * present when read.
     */
    override fun toJson(writer: JsonWriter, value_: DirectPaymentInfoResponse.DataAccountInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("alipay_account")
        nullableStringAdapter.toJson(writer, value_.alipayAccount)
        writer.name("id_card")
        nullableStringAdapter.toJson(writer, value_.idCard)
        writer.name("realname")
        nullableStringAdapter.toJson(writer, value_.realname)
        writer.name("mask_alipay_account")
        nullableStringAdapter.toJson(writer, value_.maskAlipayAccount)
        writer.name("mobile_is_foreign")
        booleanAdapter.toJson(writer, value_.mobileIsForeign)
        writer.endObject()
    }

    /**
     * Only used for debugging output; it names the adapted type.
     */
    override fun toString(): String = buildString(63) {
            append("GeneratedJsonAdapter(").append("DirectPaymentInfoResponse.DataAccountInfo").append(')') }
}
