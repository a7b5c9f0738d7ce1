/*
 * Reads and writes AssetParserResponse as JSON by matching nine fixed keys against an options
 * table and passing each value to a type-specific adapter built once from the given Moshi. The
 * "data" object becomes the constructor argument. The other keys are then assigned as properties
 * on the new instance. Optional keys carry a flag, so an explicit JSON null replaces the default
 * value but an absent key leaves it alone. toJson writes the same nine keys in the same order.
 */
package com.netease.buff.inventory.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.netease.buff.market.model.AssetInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssetParserResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AssetParserResponse>() {
    /**
     * The position of each name is the index that selectName returns, so the when branches in
     * fromJson depend on this exact order; inserting a name shifts every later branch.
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

    private val assetInfoAdapter: JsonAdapter<AssetInfo> =
        moshi.adapter<AssetInfo>(AssetInfo::class.java, setOf(), "assetInfo")

    private val codeAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, setOf(), "code")

    private val confirmEntryAdapter: JsonAdapter<PromptTextConfig?> =
        moshi.adapter<PromptTextConfig?>(PromptTextConfig::class.java, setOf(), "confirmEntry")

    /**
     * One String? adapter serves four keys: target, target_type, error and msg.
     */
    private val globalActionTargetAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, setOf(), "globalActionTarget")

    /**
     * This Boolean is non-nullable, so fromJson rejects a JSON null for
     * "__android_handled_globally" instead of storing it.
     */
    private val handledGloballyAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, setOf(), "handledGlobally")

    private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation?> =
        moshi.adapter<SecondaryConfirmation?>(SecondaryConfirmation::class.java, setOf(), "secondaryConfirmation")

    override fun fromJson(reader: JsonReader): AssetParserResponse {
        var assetInfo: AssetInfo? = null
        var code: String? = null
        var confirmEntry: PromptTextConfig? = null
        // Each _set flag records that its key appeared, even with a null value; without it, an
        // explicit null could not be told apart from a missing key when the values are applied
        // after the loop.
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
        // Keys may arrive in any order, and a repeated key overwrites the value read earlier.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "data" is required and may not be null: a null value throws here, and a missing
                // key throws after the loop.
                0 -> assetInfo = assetInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetInfo",
                    "data",
                    reader)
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
                    // An unknown name yields -1; both the name and its whole value, nested objects
                    // included, must be consumed so the reader ends up on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"code":"OK"} with no "data" leaves assetInfo null, so missingProperty
        // throws before any other field is applied.
        return AssetParserResponse(assetInfo ?: throw Util.missingProperty("assetInfo", "data", reader)).apply {
            this.code = code ?: this.code
            // "confirm_entry": null sets the flag with a null value and clears the property; an
            // absent key keeps whatever the constructor left.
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
     * Fills the "double_check_entry" key from secondaryConfirmation, mirroring the read side.
     */
    override fun toJson(writer: JsonWriter, value: AssetParserResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        assetInfoAdapter.toJson(writer, value.assetInfo)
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
     * A capacity of 41 is the exact output length: 21 for "GeneratedJsonAdapter(", 19 for
     * "AssetParserResponse" and 1 for ")".
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("AssetParserResponse").append(')')
    }
}
