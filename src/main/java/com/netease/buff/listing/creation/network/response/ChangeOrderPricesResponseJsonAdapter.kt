/*
 * Converts ChangeOrderPricesResponse to and from JSON, with the "data" object read as a
 * String-to-String map that becomes the constructor argument. Values for the shared response keys
 * are collected during a single pass over the object and then assigned to the constructed
 * instance. Nullable keys are assigned only when they were present, and non-nullable ones keep the
 * instance's own value when absent. Serialization writes all nine keys in the table's order.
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

class ChangeOrderPricesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ChangeOrderPricesResponse>() {
    /**
     * The order must stay aligned with the numbered branches in fromJson, because selectName
     * reports a match by its index in this list.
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
     * Built from a parameterized Map<String, String> type, so "data" must be a JSON object whose
     * values decode as strings.
     */
    private val codesAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter<Map<String, String>>(
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), setOf(), "codes")

    private val codeAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, setOf(), "code")

    private val confirmEntryAdapter: JsonAdapter<PromptTextConfig?> =
        moshi.adapter<PromptTextConfig?>(PromptTextConfig::class.java, setOf(), "confirmEntry")

    /**
     * Shared by the target, target_type, error and msg keys, which are all nullable strings.
     */
    private val globalActionTargetAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, setOf(), "globalActionTarget")

    private val handledGloballyAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, setOf(), "handledGlobally")

    private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation?> =
        moshi.adapter<SecondaryConfirmation?>(SecondaryConfirmation::class.java, setOf(), "secondaryConfirmation")

    override fun fromJson(reader: JsonReader): ChangeOrderPricesResponse {
        var codes: Map<String, String>? = null
        var code: String? = null
        var confirmEntry: PromptTextConfig? = null
        // These flags are set whenever a key is seen, even with a null value, so that an explicit
        // null can overwrite a default after the loop while a missing key does not.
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
                // A null "data" fails immediately; an empty object {} is accepted and gives an
                // empty map.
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
                // A JSON null here throws, so handledGlobally needs no _set flag: after the loop,
                // null can only mean the key was absent.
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
                    // When selectName returns -1, the reader still sits on the unmatched name;
                    // skipping the name and then its value keeps the loop in step with the object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Throws when "data" never appeared; the constructor receives only the map, and every
        // other field is applied in the apply block.
        return ChangeOrderPricesResponse(codes ?: throw Util.missingProperty("codes", "data", reader)).apply {
            // If "code" was absent, the instance keeps the value it already had, because the elvis
            // operator falls back to this.code.
            this.code = code ?: this.code
            if (confirmEntry_set) this.confirmEntry = confirmEntry
            if (target_set) this.target = target
            if (target_type_set) this.targetType = target_type
            this.handledGlobally = handledGlobally ?: this.handledGlobally
            if (error_set) this.error = error
            if (msg_set) this.msg = msg
            if (secondaryConfirmation_set) this.secondaryConfirmation = secondaryConfirmation
        }
    }

    /**
     * The key order matches the options table, and the "data" key receives the codes map.
     */
    override fun toJson(writer: JsonWriter, value: ChangeOrderPricesResponse?) {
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
     * The capacity 47 equals 21 + 25 + 1: the prefix, the 25-character class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("ChangeOrderPricesResponse").append(')')
    }
}
