/*
 * Reads and writes a Tab as a JSON object with the keys "id" and "text", handing each value to an
 * adapter obtained from Moshi. fromJson streams the object's names, skips unknown keys, and throws
 * if a value is null or a key is missing. toJson writes both keys in order and refuses a null Tab
 * unless wrapped with nullSafe().
 */
package com.netease.buff.market_goods.model

import com.netease.buff.market_goods.model.Tab.TabSealedId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TabJsonAdapter(moshi: Moshi) : JsonAdapter<Tab>() {

    /**
     * The index of each name is what selectName returns: 0 for "id" and 1 for "text".
     */
    private val options = JsonReader.Options.of("id", "text")
    private val tabIdAdapter = moshi.adapter<TabSealedId>(TabSealedId::class.java, emptySet(), "tabId")
    private val textAdapter = moshi.adapter<String>(String::class.java, emptySet(), "text")

    override fun fromJson(reader: JsonReader): Tab? {
        var tabId: TabSealedId? = null
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> tabId = tabIdAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("tabId", "id", reader)
                1 -> text = textAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("text", "text", reader)
                -1 -> {
                    // -1 means the name is not in options; skipping both the name and the value
                    // consumes the whole pair.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // These checks run after endObject, so a key that never appeared fails here and the error
        // names the JSON key.
        if (tabId == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("tabId", "id", reader)
        }
        if (text == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("text", "text", reader)
        }

        return Tab(
                tabId = tabId,
                text = text
        )
    }

    override fun toJson(writer: JsonWriter, value_: Tab?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        tabIdAdapter.toJson(writer, value_.tabId)
        writer.name("text")
        textAdapter.toJson(writer, value_.text)
        writer.endObject()
    }

    override fun toString(): String {
        // A capacity of 25 exactly fits the 21 + 3 + 1 characters of "GeneratedJsonAdapter(Tab)".
        return StringBuilder(25).apply {
            append("GeneratedJsonAdapter(")
            append("Tab")
            append(')')
        }.toString()
    }
}
