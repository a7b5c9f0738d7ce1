/*
 * Converts BargainCreationResponse to and from JSON with Moshi's streaming reader and writer,
 * using delegate adapters built once in the constructor. fromJson walks the object a single time
 * and sends each recognised key's value to the matching delegate. It builds the response from the
 * required data value, then copies the inherited fields onto it. toJson writes the same nine keys
 * back in the table's order.
 */
package com.netease.buff.market.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.netease.buff.market.model.bargains.Bargain
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BargainCreationResponseJsonAdapter(
        moshi: Moshi
): JsonAdapter<BargainCreationResponse>() {

    /**
     * Keys are matched by position: selectName returns the index of the matching entry, so entry 0
     * goes to branch 0 and so on. Reordering this list without reordering the when branches in
     * fromJson would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data",
            "code",
            "error",
            "msg",
            "target_type",
            "target",
            "confirm_entry",
            "double_check_entry",
            "__android_handled_globally")

    private val bargainAdapter: JsonAdapter<Bargain> = moshi.adapter(Bargain::class.java, emptySet(),
            "data")

    private val codeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "code")

    /**
     * One nullable String adapter serves four keys: error, msg, target_type and target.
     */
    private val messageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "message")

    private val confirmEntryAdapter: JsonAdapter<PromptTextConfig?> = moshi.adapter(
            PromptTextConfig::class.java, emptySet(), "confirmEntry")

    private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation?> = moshi.adapter(
            SecondaryConfirmation::class.java, emptySet(), "secondaryConfirmation")

    private val handledGloballyAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "handledGlobally")

    override fun fromJson(reader: JsonReader): BargainCreationResponse {
        var data0: Bargain? = null
        var code: String? = null
        var error: String? = null
        var msg: String? = null
        var targetType: String? = null
        var target: String? = null
        var confirmEntry: PromptTextConfig? = null
        var secondaryConfirmation: SecondaryConfirmation? = null
        var handledGlobally: Boolean? = null
        // The Set flags record whether a key was present at all, even with a JSON null. An absent
        // key therefore leaves the inherited default untouched, while an explicit null overwrites
        // it. For example, a body without "msg" keeps it.msg as constructed, but "msg": null sets
        // it to null.
        var errorSet = false
        var msgSet = false
        var targetTypeSet = false
        var targetSet = false
        var confirmEntrySet = false
        var secondaryConfirmationSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their whole value, including nested
                    // objects, so extra server fields do not stop parsing.
                    reader.skipValue()
                }
                0 -> {
                    val delegate = bargainAdapter
                    data0 = delegate.fromJson(reader)
                    if (data0 == null) {
                        // data must be non-null: an explicit null fails here, and an absent key
                        // fails later at the constructor call.
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
                1 -> {
                    val delegate = codeAdapter
                    code = delegate.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                }
                2 -> {
                    error = messageAdapter.fromJson(reader)
                    errorSet = true
                }
                3 -> {
                    msg = messageAdapter.fromJson(reader)
                    msgSet = true
                }
                4 -> {
                    targetType = messageAdapter.fromJson(reader)
                    targetTypeSet = true
                }
                5 -> {
                    target = messageAdapter.fromJson(reader)
                    targetSet = true
                }
                6 -> {
                    confirmEntry = confirmEntryAdapter.fromJson(reader)
                    confirmEntrySet = true
                }
                7 -> {
                    secondaryConfirmation = secondaryConfirmationAdapter.fromJson(reader)
                    secondaryConfirmationSet = true
                }
                8 -> {
                    val delegate = handledGloballyAdapter
                    handledGlobally = delegate.fromJson(reader)
                    if (handledGlobally == null) {
                        throw Util.unexpectedNull("handledGlobally",
                                "__android_handled_globally", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A missing data key raises a missing-property error, because the constructor needs it.
        // The other fields are not constructor parameters and are assigned after construction.
        return BargainCreationResponse(
                data = data0 ?: throw Util.missingProperty("data_", "data", reader)
        ).also {
            // code and handledGlobally cannot be null once read, since null throws above. A null
            // here means the key was absent, and the inherited value is kept.
            it.code = code ?: it.code
            if (errorSet) it.error = error
            if (msgSet) it.msg = msg
            if (targetTypeSet) it.targetType = targetType
            if (targetSet) it.target = target
            if (confirmEntrySet) it.confirmEntry = confirmEntry
            if (secondaryConfirmationSet) it.secondaryConfirmation = secondaryConfirmation
            it.handledGlobally = handledGlobally ?: it.handledGlobally
        }
    }

    override fun toJson(writer: JsonWriter, value_: BargainCreationResponse?) {
        // This adapter rejects null; callers that must write null wrap it with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call, in the options table's order, and the nullable ones
        // are passed to their adapters even when null.
        writer.beginObject()
        writer.name("data")
        bargainAdapter.toJson(writer, value_.data)
        writer.name("code")
        codeAdapter.toJson(writer, value_.code)
        writer.name("error")
        messageAdapter.toJson(writer, value_.error)
        writer.name("msg")
        messageAdapter.toJson(writer, value_.msg)
        writer.name("target_type")
        messageAdapter.toJson(writer, value_.targetType)
        writer.name("target")
        messageAdapter.toJson(writer, value_.target)
        writer.name("confirm_entry")
        confirmEntryAdapter.toJson(writer, value_.confirmEntry)
        writer.name("double_check_entry")
        secondaryConfirmationAdapter.toJson(writer, value_.secondaryConfirmation)
        writer.name("__android_handled_globally")
        handledGloballyAdapter.toJson(writer, value_.handledGlobally)
        writer.endObject()
    }

    /**
     * 45 is only the builder's starting capacity; the result is always the same fixed label.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("BargainCreationResponse").append(')')
    }
}
