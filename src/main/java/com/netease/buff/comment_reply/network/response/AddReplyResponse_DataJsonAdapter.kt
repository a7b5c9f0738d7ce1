/*
 * Reads and writes the data object of a reply response, which holds a single reply_id string
 * mapped to the id property. Unknown keys are skipped. reply_id is required: a null value throws
 * when it is read, and a missing key throws when the Data is built.
 */
package com.netease.buff.comment_reply.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AddReplyResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<AddReplyResponse.Data>() {
    override fun toString(): String {
        // 43 is 21 characters for "GeneratedJsonAdapter(", 21 for "AddReplyResponse.Data" and 1
        // for ")".
        return buildString(43) { append("GeneratedJsonAdapter(").append("AddReplyResponse.Data").append(')') }
    }

    private val options = JsonReader.Options.of("reply_id")

    private val idAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): AddReplyResponse.Data {
        reader.beginObject()

        var id: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If reply_id appears twice, the later value replaces the earlier one.
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "reply_id", reader)
                }
            }
        }

        reader.endObject()

        return AddReplyResponse.Data(
            id ?: throw Util.missingProperty("id", "reply_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AddReplyResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("reply_id")
        idAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
