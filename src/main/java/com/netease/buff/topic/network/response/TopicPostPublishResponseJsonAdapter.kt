/*
 * Converts TopicPostPublishResponse to and from JSON with Moshi, handing nested values to per-type
 * adapters taken from the Moshi instance at construction. fromJson reads keys in any order into
 * locals. It then builds the response from the required data object and copies onto it only the
 * fields whose keys appeared, so absent keys keep the class's defaults. toJson writes the same
 * nine keys back in a fixed order.
 */
package com.netease.buff.topic.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class TopicPostPublishResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TopicPostPublishResponse>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering
     * this list means renumbering the when branches; "double_check_entry" feeds
     * secondaryConfirmation and "__android_handled_globally" feeds handledGlobally.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "code",
        "confirm_entry", "target", "target_type", "__android_handled_globally", "error", "msg",
        "double_check_entry")

    /**
     * Adapters are resolved once here, so each fromJson or toJson call reuses them without another
     * Moshi lookup.
     */
    private val dataAdapter: JsonAdapter<TopicPostPublishResponse.Data> =
        moshi.adapter<TopicPostPublishResponse.Data>(TopicPostPublishResponse.Data::class.java,
            emptySet(), "data")

    private val codeAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "code")

    private val confirmEntryAdapter: JsonAdapter<PromptTextConfig?> =
        moshi.adapter<PromptTextConfig?>(PromptTextConfig::class.java, emptySet(), "confirmEntry")

    /**
     * One nullable String adapter serves target, target_type, error and msg, since they share a
     * type.
     */
    private val globalActionTargetAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "globalActionTarget")

    private val handledGloballyAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "handledGlobally")

    private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation?> =
        moshi.adapter<SecondaryConfirmation?>(SecondaryConfirmation::class.java, emptySet(),
            "secondaryConfirmation")

    /**
     * Each field's _set flag records whether its key appeared, so a JSON null (for example
     * "target": null) still replaces the default while a missing key leaves it untouched; if a key
     * repeats, the last value wins.
     */
    override fun fromJson(reader: JsonReader): TopicPostPublishResponse {
        var data: TopicPostPublishResponse.Data? = null
        var code: String? = null
        var confirmEntry: PromptTextConfig? = null
        var confirmEntry_set = false
        var target: String? = null
        var target_set = false
        var target_type: String? = null
        var target_type_set = false
        var handledGlobally: Boolean? = null
        var error: String? = null
        var error_set = false
        var msg: String? = null
        var msg_set = false
        var secondaryConfirmation: SecondaryConfirmation? = null
        var secondaryConfirmation_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // data, code and __android_handled_globally reject an explicit JSON null with an
                // exception naming both the property and the JSON key.
                0 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
                    reader)
                1 -> code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                    reader)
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
                5 -> handledGlobally =
                    handledGloballyAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("handledGlobally", "__android_handled_globally", reader)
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
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing data key fails here, after the whole object has been read; code and
        // handledGlobally need no flag because their null locals can only mean the key was absent,
        // so the elvis falls back to the existing value.
        return TopicPostPublishResponse(
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        ).apply {
            this.code = code ?: this.code
            if (confirmEntry_set) {
                this.confirmEntry = confirmEntry
            }
            if (target_set) {
                this.target = target
            }
            if (target_type_set) {
                this.targetType = target_type
            }
            this.handledGlobally = handledGlobally ?: this.handledGlobally
            if (error_set) {
                this.error = error
            }
            if (msg_set) {
                this.msg = msg
            }
            if (secondaryConfirmation_set) {
                this.secondaryConfirmation = secondaryConfirmation
            }
        }
    }

    /**
     * Every property is written under its JSON key, nullable ones included; a null top-level value
     * is refused, and nullSafe() is the way to allow it.
     */
    override fun toJson(writer: JsonWriter, value_: TopicPostPublishResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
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

    /**
     * Capacity 46 is the exact length of the built string, so the builder never grows.
     */
    public override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("TopicPostPublishResponse").append(')')
    }
}
