/*
 * Serializes and deserializes SellResponse, which takes the "data" object as a map of strings in
 * its constructor and receives every other key through property assignment afterwards. fromJson
 * keeps local variables per key during one loop, with flags for the nullable keys so that absent
 * and null stay distinct. It throws if "data", "code" or "__android_handled_globally" holds a
 * null, or if "data" is missing.
 */
package com.netease.buff.listing.creation.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SellResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SellResponse>() {
    /**
     * Each index in this list corresponds to a branch number below; "double_check_entry" at index
     * 8 maps onto secondaryConfirmation.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("data",
            "code",
            "confirm_entry",
            "target",
            "target_type",
            "__android_handled_globally",
            "error",
            "msg",
            "double_check_entry")

    /**
     * Decodes "data" as Map<String, String>, which is the single constructor argument of
     * SellResponse.
     */
    private val codesAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), setOf(), "codes")

    private val codeAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, setOf(), "code")

    private val confirmEntryAdapter: JsonAdapter<PromptTextConfig?> =
        moshi.adapter<PromptTextConfig?>(PromptTextConfig::class.java, setOf(), "confirmEntry")

    /**
     * This adapter is reused for target, target_type, error and msg, so all four are read and
     * written as nullable strings.
     */
    private val globalActionTargetAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, setOf(), "globalActionTarget")

    private val handledGloballyAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, setOf(), "handledGlobally")

    private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation?> =
        moshi.adapter<SecondaryConfirmation?>(SecondaryConfirmation::class.java, setOf(), "secondaryConfirmation")

    override fun fromJson(reader: JsonReader): SellResponse {
        var codes: Map<String, String>? = null
        var code: String? = null
        var confirmEntry: PromptTextConfig? = null
        // Without these flags, "error": null and a missing "error" key would both leave error null
        // and could not be told apart when assigning after the loop.
        var confirmEntry_set: Boolean = false
        var target: String? = null
        var target_set: Boolean = false
        var target_type: String? = null
        var target_type_set: Boolean = false
        var handledGlobally: Boolean? = null
        var error: String? = null
        var error_set: Boolean = false
        var msg: String? = null
        var msg_set: Boolean = false
        var secondaryConfirmation: SecondaryConfirmation? = null
        var secondaryConfirmation_set: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Rejects "data": null right away with unexpectedNull, which names both the
                // property and the JSON key.
                0 -> codes = codesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codes", "data", reader)
                1 -> code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                2 -> {
                    confirmEntry = confirmEntryAdapter.fromJson(reader)
                    confirmEntry_set = true
                }
                3 -> {
                    target = globalActionTargetAdapter.fromJson(reader)
                    target_set = true
                }
                4 -> {
                    target_type = globalActionTargetAdapter.fromJson(reader)
                    target_type_set = true
                }
                5 -> handledGlobally = handledGloballyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("handledGlobally",
                    "__android_handled_globally",
                    reader)
                6 -> {
                    error = globalActionTargetAdapter.fromJson(reader)
                    error_set = true
                }
                7 -> {
                    msg = globalActionTargetAdapter.fromJson(reader)
                    msg_set = true
                }
                8 -> {
                    secondaryConfirmation = secondaryConfirmationAdapter.fromJson(reader)
                    secondaryConfirmation_set = true
                }
                -1 -> {
                    // The object may contain keys outside the table; each such key and its value
                    // are discarded without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "data" was never present, codes is still null and missingProperty throws before
        // construction.
        return SellResponse(codes ?: throw Util.missingProperty("codes", "data", reader)).apply {
            this.code = code ?: this.code
            if (confirmEntry_set) this.confirmEntry = confirmEntry
            if (target_set) this.target = target
            if (target_type_set) this.targetType = target_type
            // The same fallback applies here: a missing "__android_handled_globally" key keeps the
            // instance's own value.
            this.handledGlobally = handledGlobally ?: this.handledGlobally
            if (error_set) this.error = error
            if (msg_set) this.msg = msg
            if (secondaryConfirmation_set) this.secondaryConfirmation = secondaryConfirmation
        }
    }

    /**
     * Writes the nine keys in a fixed order, starting with "data".
     */
    override fun toJson(writer: JsonWriter, value: SellResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        codesAdapter.toJson(writer, value.codes)
        writer.name("code")
        codeAdapter.toJson(writer, value.code)
        writer.name("confirm_entry")
        confirmEntryAdapter.toJson(writer, value.confirmEntry)
        writer.name("target")
        globalActionTargetAdapter.toJson(writer, value.target)
        writer.name("target_type")
        globalActionTargetAdapter.toJson(writer, value.targetType)
        writer.name("__android_handled_globally")
        handledGloballyAdapter.toJson(writer, value.handledGlobally)
        writer.name("error")
        globalActionTargetAdapter.toJson(writer, value.error)
        writer.name("msg")
        globalActionTargetAdapter.toJson(writer, value.msg)
        writer.name("double_check_entry")
        secondaryConfirmationAdapter.toJson(writer, value.secondaryConfirmation)
        writer.endObject()
    }

    /**
     * The buffer size 34 is 21 for "GeneratedJsonAdapter(", 12 for "SellResponse" and 1 for ")".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SellResponse").append(')')
    }
}
