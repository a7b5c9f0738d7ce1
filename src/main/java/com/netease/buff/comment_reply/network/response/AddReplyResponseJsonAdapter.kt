/*
 * Converts a JSON reply-posting response to an AddReplyResponse and back, using Moshi. fromJson
 * reads each key into a local variable, builds the object from the required data value, and then
 * copies the other fields onto it. toJson writes all nine keys in a fixed order. Both directions
 * share one adapter per field type, built once from the Moshi instance passed to the constructor.
 */
package com.netease.buff.comment_reply.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AddReplyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AddReplyResponse>() {
    override fun toString(): String {
        // The capacity 38 is the exact length of the result: 21 characters for
        // "GeneratedJsonAdapter(", 16 for the type name and 1 for the closing parenthesis.
        return buildString(38) { append("GeneratedJsonAdapter(").append("AddReplyResponse").append(')') }
    }

    /**
     * Each key's position here is the index selectName returns, so the when branches below must
     * follow this order; for example, "error" is index 6.
     */
    private val options = JsonReader.Options.of("data", "code", "confirm_entry", "target", "target_type", "__android_handled_globally", "error", "msg", "double_check_entry")

    private val dataAdapter = moshi.adapter<AddReplyResponse.Data>(AddReplyResponse.Data::class.java, emptySet(), "data")
    private val codeAdapter = moshi.adapter<String>(String::class.java, emptySet(), "code")
    private val confirmEntryAdapter = moshi.adapter<PromptTextConfig>(PromptTextConfig::class.java, emptySet(), "confirmEntry")
    /**
     * This one String adapter serves all four text keys: target, target_type, error and msg.
     */
    private val globalActionTargetAdapter = moshi.adapter<String>(String::class.java, emptySet(), "globalActionTarget")
    private val handledGloballyAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "handledGlobally")
    private val secondaryConfirmationAdapter = moshi.adapter<SecondaryConfirmation>(SecondaryConfirmation::class.java, emptySet(), "secondaryConfirmation")

    override fun fromJson(reader: JsonReader): AddReplyResponse {
        reader.beginObject()

        var data_: AddReplyResponse.Data? = null
        var code: String? = null
        var confirmEntry: PromptTextConfig? = null
        var globalActionTarget: String? = null
        var globalActionTarget2: String? = null
        var handledGlobally: Boolean? = null
        var globalActionTarget3: String? = null
        var globalActionTarget4: String? = null
        var secondaryConfirmation: SecondaryConfirmation? = null
        // Each flag records that its key appeared at all. An explicit JSON null can therefore
        // overwrite a field, while an absent key leaves the constructor's default in place.
        var setSchemaField = false
        var setGlobalActionTargetField = false
        var setGlobalActionTarget2Field = false
        var setGlobalActionTarget3Field = false
        var setGlobalActionTarget4Field = false
        var setSecondaryConfirmationField = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // data, code and __android_handled_globally reject an explicit null with an
                    // error naming the Kotlin property and the JSON key. If a key repeats, the
                    // last value wins.
                    data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                }
                1 -> {
                    code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                }
                2 -> {
                    confirmEntry = confirmEntryAdapter.fromJson(reader)
                    setSchemaField = true
                }
                3 -> {
                    globalActionTarget = globalActionTargetAdapter.fromJson(reader)
                    setGlobalActionTargetField = true
                }
                4 -> {
                    globalActionTarget2 = globalActionTargetAdapter.fromJson(reader)
                    setGlobalActionTarget2Field = true
                }
                5 -> {
                    handledGlobally = handledGloballyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("handledGlobally", "__android_handled_globally", reader)
                }
                6 -> {
                    globalActionTarget3 = globalActionTargetAdapter.fromJson(reader)
                    setGlobalActionTarget3Field = true
                }
                7 -> {
                    globalActionTarget4 = globalActionTargetAdapter.fromJson(reader)
                    setGlobalActionTarget4Field = true
                }
                8 -> {
                    secondaryConfirmation = secondaryConfirmationAdapter.fromJson(reader)
                    setSecondaryConfirmationField = true
                }
            }
        }

        reader.endObject()

        // data is the only constructor argument, so a body without the data key fails here with a
        // missing-property error.
        val result = AddReplyResponse(
            data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
        // code needs no flag because null here can only mean the key was absent, and then the
        // object's own value is kept.
        result.code = code ?: result.code

        // This is set only when confirm_entry was present, so {"confirm_entry": null} clears the
        // field but a missing key does not.
        if (setSchemaField) {
            result.confirmEntry = confirmEntry
        }
        if (setGlobalActionTargetField) {
            result.target = globalActionTarget
        }
        if (setGlobalActionTarget2Field) {
            result.targetType = globalActionTarget2
        }
        // This follows the same rule as code: handledGlobally keeps its default unless
        // __android_handled_globally was read.
        result.handledGlobally = handledGlobally ?: result.handledGlobally
        if (setGlobalActionTarget3Field) {
            result.error = globalActionTarget3
        }
        if (setGlobalActionTarget4Field) {
            result.msg = globalActionTarget4
        }
        if (setSecondaryConfirmationField) {
            result.secondaryConfirmation = secondaryConfirmation
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value_: AddReplyResponse?) {
        // A null value cannot be written as an object; callers that need this wrap the adapter
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        // Keys are written in the same order as options, and each value goes through the adapter
        // that reads it.
        dataAdapter.toJson(writer, value_.data_)
        writer.name("code")
        codeAdapter.toJson(writer, value_.code)
        writer.name("confirm_entry")
        confirmEntryAdapter.toJson(writer, value_.confirmEntry)
        writer.name("target")
        globalActionTargetAdapter.toJson(writer, value_.target)
        writer.name("target_type")
        globalActionTargetAdapter.toJson(writer, value_.targetType)
        writer.name("__android_handled_globally")
        handledGloballyAdapter.toJson(writer, value_.handledGlobally)
        writer.name("error")
        globalActionTargetAdapter.toJson(writer, value_.error)
        writer.name("msg")
        globalActionTargetAdapter.toJson(writer, value_.msg)
        writer.name("double_check_entry")
        secondaryConfirmationAdapter.toJson(writer, value_.secondaryConfirmation)
        writer.endObject()
    }
}
