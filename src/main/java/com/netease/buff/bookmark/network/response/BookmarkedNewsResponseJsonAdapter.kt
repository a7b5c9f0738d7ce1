/*
 * Reads and writes BookmarkedNewsResponse JSON with Moshi, pairing the data payload with the base
 * fields the response gets from BaseResponse (code, error, msg, target and others). fromJson
 * matches each key against a fixed options table by index and stores decoded values in locals,
 * using flags to mark which optional keys appeared. It then builds the response from data and
 * copies over only the values that were present, so absent keys leave the BaseResponse defaults in
 * place.
 */
package com.netease.buff.bookmark.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BookmarkedNewsResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<BookmarkedNewsResponse>() {
    /**
     * The position of each name here fixes the index that selectName returns and that the when
     * branches in fromJson switch on. Reordering these names without renumbering the branches
     * would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data",
            "code", "confirm_entry", "target", "target_type",
            "__android_handled_globally", "error", "msg", "double_check_entry")

    private val dataAdapter: JsonAdapter<BookmarkedNewsResponse.Data> =
            moshi.adapter<BookmarkedNewsResponse.Data>(BookmarkedNewsResponse.Data::class.java,
            emptySet(), "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "code")

    private val promptTextConfigAdapter: JsonAdapter<PromptTextConfig> =
            moshi.adapter<PromptTextConfig>(PromptTextConfig::class.java, emptySet(), "confirmEntry")

    /**
     * This is the same String type as stringAdapter, but fromJson accepts a JSON null from this
     * one, whereas a null for code is rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "globalActionTarget")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "handledGlobally")

    private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation> =
            moshi.adapter<SecondaryConfirmation>(SecondaryConfirmation::class.java, emptySet(),
            "secondaryConfirmation")

    override fun fromJson(reader: JsonReader): BookmarkedNewsResponse {
        var data: BookmarkedNewsResponse.Data? = null
        var code: String? = null
        var confirmEntry: PromptTextConfig? = null
        // Each *Set flag separates a key that appeared with an explicit null from a key that was
        // absent. An explicit null can then overwrite the default, while an absent key leaves the
        // default untouched.
        var confirmEntrySet = false
        var target: String? = null
        var targetSet = false
        var targetType: String? = null
        var targetTypeSet = false
        var handledGlobally: Boolean? = null
        var error: String? = null
        var errorSet = false
        var msg: String? = null
        var msgSet = false
        var doubleCheckEntry: SecondaryConfirmation? = null
        var doubleCheckEntrySet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // data is mandatory: a JSON null throws here while reading, and a missing key
                    // throws later when the response is constructed.
                    data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                            "data", reader)
                }
                1 -> {
                    code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                            reader)
                }
                2 -> {
                    confirmEntry = promptTextConfigAdapter.fromJson(reader)
                    confirmEntrySet = true
                }
                3 -> {
                    target = nullableStringAdapter.fromJson(reader)
                    targetSet = true
                }
                4 -> {
                    targetType = nullableStringAdapter.fromJson(reader)
                    targetTypeSet = true
                }
                5 -> {
                    handledGlobally = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "handledGlobally", "__android_handled_globally", reader)
                }
                6 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    errorSet = true
                }
                7 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                8 -> {
                    doubleCheckEntry = secondaryConfirmationAdapter.fromJson(reader)
                    doubleCheckEntrySet = true
                }
                -1 -> {
                    // Unknown keys are skipped, name and value both, so extra fields in the
                    // payload don't break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BookmarkedNewsResponse(data ?: throw Util.missingProperty("data_", "data",
                reader)).apply {
            // code and handledGlobally use an elvis fallback instead of a flag because a null is
            // already rejected while reading, so null here can only mean the key was absent and
            // the default is kept.
            this.code = code ?: this.code
            if (confirmEntrySet) {
                this.confirmEntry = confirmEntry
            }
            if (targetSet) {
                this.target = target
            }
            if (targetTypeSet) {
                this.targetType = targetType
            }
            this.handledGlobally = handledGlobally ?: this.handledGlobally
            if (errorSet) {
                this.error = error
            }
            if (msgSet) {
                this.msg = msg
            }
            if (doubleCheckEntrySet) {
                this.secondaryConfirmation = doubleCheckEntry
            }
        }
    }

    /**
     * Writes all nine keys in the same order as the options table, including properties whose
     * value is null; only a null response object is rejected.
     */
    override fun toJson(writer: JsonWriter, value_: BookmarkedNewsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("confirm_entry")
        promptTextConfigAdapter.toJson(writer, value_.confirmEntry)
        writer.name("target")
        nullableStringAdapter.toJson(writer, value_.target)
        writer.name("target_type")
        nullableStringAdapter.toJson(writer, value_.targetType)
        writer.name("__android_handled_globally")
        booleanAdapter.toJson(writer, value_.handledGlobally)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("double_check_entry")
        secondaryConfirmationAdapter.toJson(writer, value_.secondaryConfirmation)
        writer.endObject()
    }

    /**
     * The capacity of 44 presizes the buffer to fit the text exactly: "GeneratedJsonAdapter(" is
     * 21 characters, "BookmarkedNewsResponse" is 22 and ")" is 1.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("BookmarkedNewsResponse").append(')')
    }
}
