/*
 * Converts the bookmarked-news response between JSON and BuffBookmarkedNewsResponse using Moshi.
 * fromJson walks the object once, matching each key against options and handing its value to the
 * nested adapter for that property. It then builds the object from the required resp value and
 * copies in only the other properties that appeared in the input. toJson writes every property
 * back under the same JSON names in a fixed order. The nested adapters are fetched from the Moshi
 * instance once, at construction, and reused on every call.
 */
package com.netease.buff.bookmark.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BuffBookmarkedNewsResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<BuffBookmarkedNewsResponse>() {
    /**
     * selectName returns a key's position in this list, so this order must match the indexes in
     * the when branches of fromJson. For example, double_check_entry at index 8 maps to
     * secondaryConfirmation.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("resp",
            "code",
            "confirm_entry",
            "target",
            "target_type",
            "__android_handled_globally",
            "error",
            "msg",
            "double_check_entry")


    private val respAdapter: JsonAdapter<BookmarkedNewsResponse> =
            moshi.adapter<BookmarkedNewsResponse>(BookmarkedNewsResponse::class.java, emptySet(),
                    "resp")

    private val codeAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "code")

    private val confirmEntryAdapter: JsonAdapter<PromptTextConfig> =
            moshi.adapter<PromptTextConfig>(PromptTextConfig::class.java, emptySet(), "confirmEntry")

    // Shared by all nullable String properties
    private val targetAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "globalActionTarget")

    private val handledGloballyAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
                    "handledGlobally")

    private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation> =
            moshi.adapter<SecondaryConfirmation>(SecondaryConfirmation::class.java, emptySet(),
                    "secondaryConfirmation")


    override fun fromJson(reader: JsonReader): BuffBookmarkedNewsResponse {
        var resp: BookmarkedNewsResponse? = null
        var code: String? = null
        var confirmEntry: PromptTextConfig? = null
        var target: String? = null
        var targetType: String? = null
        var handledGlobally: Boolean? = null
        var error: String? = null
        var msg: String? = null
        var secondaryConfirmation: SecondaryConfirmation? = null

        // Presence flags for the optional properties; they tell an absent key apart from a key
        // present with null, since both leave the local variable null.
        var confirmEntrySet = false
        var targetSet = false
        var targetTypeSet = false
        var errorSet = false
        var msgSet = false
        var secondaryConfirmationSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // resp and code reject an explicit JSON null through unexpectedNull, which reports
                // both the property name and its JSON key.
                0 -> resp = respAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resp",
                        "resp", reader)

                1 -> code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                        "code", reader)

                2 -> {
                    confirmEntry = confirmEntryAdapter.fromJson(reader)
                    confirmEntrySet = true
                }

                3 -> {
                    target = targetAdapter.fromJson(reader)
                    targetSet = true
                }

                4 -> {
                    targetType = targetAdapter.fromJson(reader)
                    targetTypeSet = true
                }

                // handledGlobally has no presence flag because a null value throws here, so after
                // the loop a null can only mean the key was absent.
                5 -> {
                    handledGlobally = handledGloballyAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "handledGlobally",
                            "__android_handled_globally",
                            reader)
                }

                6 -> {
                    error = targetAdapter.fromJson(reader)
                    errorSet = true
                }

                7 -> {
                    msg = targetAdapter.fromJson(reader)
                    msgSet = true
                }

                8 -> {
                    secondaryConfirmation = secondaryConfirmationAdapter.fromJson(reader)
                    secondaryConfirmationSet = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // resp is the only constructor argument; if its key never appeared, missingProperty throws
        // and no response is returned.
        val result = BuffBookmarkedNewsResponse(resp ?: throw Util.missingProperty("resp", "resp",
                reader)
        )
        // An absent code or handledGlobally keeps whatever value the constructor gave result,
        // because a null local falls back to the current field.
        result.code = code ?: result.code
        // Optional fields are copied only when their key was seen. For {"resp":{...},"msg":null},
        // msgSet is true and msg becomes null. With no msg key at all, result.msg keeps its
        // constructor value.
        if (confirmEntrySet) {
            result.confirmEntry = confirmEntry
        }
        if (targetSet) {
            result.target = target
        }
        if (targetTypeSet) {
            result.targetType = targetType
        }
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

    override fun toJson(writer: JsonWriter, response: BuffBookmarkedNewsResponse?) {
        if (response == null) {
            // A null response is refused, and the message points callers to nullSafe() for writing
            // nullable values.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A name is emitted for all nine properties in the same order as options, using the JSON
        // keys rather than the Kotlin property names. How a null value is then written is left to
        // the nested adapter and the writer.
        writer.beginObject()
        writer.name("resp")
        respAdapter.toJson(writer, response.resp)
        writer.name("code")
        codeAdapter.toJson(writer, response.code)
        writer.name("confirm_entry")
        confirmEntryAdapter.toJson(writer, response.confirmEntry)
        writer.name("target")
        targetAdapter.toJson(writer, response.target)
        writer.name("target_type")
        targetAdapter.toJson(writer, response.targetType)
        writer.name("__android_handled_globally")
        handledGloballyAdapter.toJson(writer, response.handledGlobally)
        writer.name("error")
        targetAdapter.toJson(writer, response.error)
        writer.name("msg")
        targetAdapter.toJson(writer, response.msg)
        writer.name("double_check_entry")
        secondaryConfirmationAdapter.toJson(writer, response.secondaryConfirmation)
        writer.endObject()
    }

    override fun toString(): String =
            buildString(48) {
                append("GeneratedJsonAdapter(").append("BuffBookmarkedNewsResponse").append(')')
            }

}
