/*
 * Maps BillOrderNotes.ProgressConfig to a JSON object with a required "progresses" string list and
 * an optional "id" string, which lands in the textId property. There are no defaulted parameters,
 * so fromJson collects both values and calls the constructor directly, with no bit mask and no
 * reflection.
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.model.config.BillOrderNotes.ProgressConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * A `JsonAdapter` for [BillOrderNotes.ProgressConfig] with Moshi.
 */
public class BillOrderNotes_ProgressConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProgressConfig>() {
    /**
     * Index 0 is progresses and index 1 is id, matching the branches of the when in fromJson.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("progresses", "id")

    private val progressesAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "progresses")

    private val idAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "textId")

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("BillOrderNotes.ProgressConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): ProgressConfig {
        var progresses: List<String>? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A progresses key that is present but null is rejected here with unexpectedNull.
                // An absent one gets through the loop and fails below with missingProperty
                // instead.
                0 -> progresses = progressesAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("progresses", "progresses", reader)
                // id may be null or absent; in both cases textId ends up null.
                1 -> id = idAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProgressConfig(
            progresses = progresses ?: throw Util.missingProperty("progresses", "progresses", reader),
            textId = id
        )
    }

    override fun toJson(writer: JsonWriter, value: ProgressConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("progresses")
        progressesAdapter.toJson(writer, value.progresses)
        // The property textId is written back under "id", the same name fromJson reads, so a round
        // trip keeps it.
        writer.name("id")
        idAdapter.toJson(writer, value.textId)
        writer.endObject()
    }
}
