/*
 * Reads and writes PackageChangeOrderPricesResponse JSON through Moshi, handing each property to
 * an adapter obtained once from the Moshi instance at construction. fromJson matches keys against
 * the options table by index and keeps each value in a local. It then builds the response from the
 * required data map and copies over only the optional properties the JSON actually carried, so
 * absent keys leave the constructor's defaults. toJson writes all nine keys in a fixed order.
 */
package com.netease.buff.package_deal.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PackageChangeOrderPricesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PackageChangeOrderPricesResponse>() {
    /**
     * The position of each key here is the index that selectName returns, so the when branches in
     * fromJson depend on this exact order; inserting a key shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "code",
            "confirm_entry", "target", "target_type", "__android_handled_globally",
            "error", "msg", "double_check_entry")

    /**
     * Parses the map found under the JSON key data, which becomes the required codes constructor
     * argument.
     */
    private val codesAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            String::class.java), emptySet(), "codes")

    private val codeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "code")

    private val confirmEntryAdapter: JsonAdapter<PromptTextConfig> =
            moshi.adapter(PromptTextConfig::class.java, emptySet(), "confirmEntry")

    /**
     * One String adapter serves target, target_type, error and msg, since all four share the same
     * type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "globalActionTarget")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "handledGlobally")

    private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation> =
            moshi.adapter(SecondaryConfirmation::class.java, emptySet(),
            "secondaryConfirmation")

    override fun toString(): String = buildString(54) {
            append("GeneratedJsonAdapter(").append("PackageChangeOrderPricesResponse")
            append(')') }

    override fun fromJson(reader: JsonReader): PackageChangeOrderPricesResponse {
        reader.beginObject()
        var codes: Map<String, String>? = null
        var code: String? = null
        var confirmEntry: PromptTextConfig? = null
        // Each Set flag records that a key was seen even when its value was null, so an explicit
        // null can overwrite a default while a missing key leaves it alone.
        var confirmEntrySet = false
        var globalActionTarget: String? = null
        var globalActionTargetSet = false
        var targetType: String? = null
        var targetTypeSet = false
        var handledGlobally: Boolean? = null
        var error: String? = null
        var errorSet = false
        var msg: String? = null
        var msgSet = false
        var secondaryConfirmation: SecondaryConfirmation? = null
        var secondaryConfirmationSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value for data, code or __android_handled_globally fails at once with
                // unexpectedNull, because those locals are only filled with non-null values.
                0 -> codes = codesAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("codes", "data", reader)
                1 -> code = codeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("code", "code", reader)
                2 -> {
                    confirmEntry = confirmEntryAdapter.fromJson(reader)
                    confirmEntrySet = true
                }
                3 -> {
                    globalActionTarget = stringAdapter.fromJson(reader)
                    globalActionTargetSet = true
                }
                4 -> {
                    targetType = stringAdapter.fromJson(reader)
                    targetTypeSet = true
                }
                5 -> handledGlobally = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("handledGlobally", "__android_handled_globally",
                        reader)
                6 -> {
                    error = stringAdapter.fromJson(reader)
                    errorSet = true
                }
                7 -> {
                    msg = stringAdapter.fromJson(reader)
                    msgSet = true
                }
                8 -> {
                    secondaryConfirmation = secondaryConfirmationAdapter.fromJson(reader)
                    secondaryConfirmationSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value are skipped so the reader stays positioned at
                    // the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If data never appeared, missingProperty throws: {"msg":null} fails here even though msg
        // was read, while {"data":{},"msg":null} yields a response whose msg is set to null.
        val result = PackageChangeOrderPricesResponse(
                codes = codes ?: throw Util.missingProperty("codes", "data", reader)
        )
        // Defaults are only replaced by properties that were present in the JSON.
        result.code = code ?: result.code
        if (confirmEntrySet) {
            result.confirmEntry = confirmEntry
        }
        if (globalActionTargetSet) {
            result.target = globalActionTarget
        }
        if (targetTypeSet) {
            result.targetType = targetType
        }
        // handledGlobally needs no Set flag because a null value was already rejected while
        // reading, so null here only means the key was absent.
        result.handledGlobally = handledGlobally ?: result.handledGlobally
        if (errorSet) {
            result.error = error
        }
        if (msgSet) {
            result.msg = msg
        }
        if (secondaryConfirmationSet) {
            result.secondaryConfirmation = secondaryConfirmation
        }
        return result
    }

    override fun toJson(writer: JsonWriter, result: PackageChangeOrderPricesResponse?) {
        // Unlike reading, writing accepts no null root value; callers that need null output must
        // wrap this adapter with nullSafe.
        if (result == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The codes map is written back under data, the key it was read from, so a round trip
        // keeps the same JSON names.
        writer.name("data")
        codesAdapter.toJson(writer, result.codes)
        writer.name("code")
        codeAdapter.toJson(writer, result.code)
        writer.name("confirm_entry")
        confirmEntryAdapter.toJson(writer, result.confirmEntry)
        writer.name("target")
        stringAdapter.toJson(writer, result.target)
        writer.name("target_type")
        stringAdapter.toJson(writer, result.targetType)
        writer.name("__android_handled_globally")
        booleanAdapter.toJson(writer, result.handledGlobally)
        writer.name("error")
        stringAdapter.toJson(writer, result.error)
        writer.name("msg")
        stringAdapter.toJson(writer, result.msg)
        // secondaryConfirmation goes under double_check_entry, the ninth options key, mirroring
        // branch 8 in fromJson.
        writer.name("double_check_entry")
        secondaryConfirmationAdapter.toJson(writer, result.secondaryConfirmation)
        writer.endObject()
    }
}
