/*
 * Converts BillOrderRentStateProcess to and from JSON with five keys. state and text are required
 * and reject null. right_text, sub_text and timeout may be null or absent, and are then left null.
 * fromJson collects the values into locals and builds the object once the whole object has been
 * read. toJson writes all five keys in a fixed order.
 */
package com.netease.buff.market.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BillOrderRentStateProcessJsonAdapter(moshi: Moshi) : JsonAdapter<BillOrderRentStateProcess>() {
    private val options: JsonReader.Options = JsonReader.Options.of("state", "right_text", "text",
            "sub_text", "timeout")

    /**
     * Non-null String adapter reused for both state and text.
     */
    private val stateAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "state")

    /**
     * Nullable String adapter reused for right_text and sub_text.
     */
    private val rightTextAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "rightText")

    /**
     * The boxed Long type lets a JSON null come back as null.
     */
    private val timeoutSecondsAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "timeoutSeconds")

    public override fun fromJson(reader: JsonReader): BillOrderRentStateProcess {
        var state: String? = null
        var rightText: String? = null
        var stateText: String? = null
        var subStateText: String? = null
        var timeoutSeconds: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null state throws at once, while a missing state is caught by missingProperty
                // when the object is built.
                0 -> state = stateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
                        "state", reader)
                1 -> rightText = rightTextAdapter.fromJson(reader)
                2 -> stateText = stateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stateText",
                        "text", reader)
                3 -> subStateText = rightTextAdapter.fromJson(reader)
                // A timeout that is null or absent leaves timeoutSeconds null; no default is
                // filled in.
                4 -> timeoutSeconds = timeoutSecondsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only state and stateText are checked here; the three nullable fields pass through as
        // read, null when their keys were absent.
        return BillOrderRentStateProcess(
            state = state ?: throw Util.missingProperty("state", "state", reader),
            rightText = rightText,
            stateText = stateText ?: throw Util.missingProperty("stateText", "text", reader),
            subStateText = subStateText,
            timeoutSeconds = timeoutSeconds
        )
    }

    public override fun toJson(writer: JsonWriter, value_: BillOrderRentStateProcess?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("state")
        stateAdapter.toJson(writer, value_.state)
        writer.name("right_text")
        rightTextAdapter.toJson(writer, value_.rightText)
        writer.name("text")
        stateAdapter.toJson(writer, value_.stateText)
        writer.name("sub_text")
        rightTextAdapter.toJson(writer, value_.subStateText)
        writer.name("timeout")
        timeoutSecondsAdapter.toJson(writer, value_.timeoutSeconds)
        writer.endObject()
    }

    /**
     * The capacity of 47 is exactly the result's length: 21 characters for
     * "GeneratedJsonAdapter(", 25 for the class name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("BillOrderRentStateProcess").append(')')
    }
}
