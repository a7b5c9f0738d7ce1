/*
 * Converts BoosterConfig to and from a JSON object with five optional keys, three holding
 * PromptTextConfig values and two holding strings. Each value goes through one of two adapters,
 * each shared by the fields of its type. Every property is nullable and has no default. fromJson
 * therefore passes a missing key or a JSON null through as null and always calls the constructor
 * directly.
 */
package com.netease.buff.core.model.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A `JsonAdapter` for [BoosterConfig] with Moshi.
 */
public class BoosterConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BoosterConfig>() {
    /**
     * Positions 0 to 4 here are the indices the when in fromJson branches on. Adding a key means
     * adding both a name here and a matching branch there.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("start_for_to", "qna_started", "start", "stop", "note")

    /**
     * This one adapter is reused for all three PromptTextConfig fields, both when reading and when
     * writing.
     */
    private val promptTextAdapter: JsonAdapter<PromptTextConfig> =
            moshi.adapter(PromptTextConfig::class.java, emptySet(),
        "boostForTradeOffer")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "stopBoosterText")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("BoosterConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): BoosterConfig {
        var boostForTradeOffer: PromptTextConfig? = null
        var qnaWhenBoosted: PromptTextConfig? = null
        var boostPrompt: PromptTextConfig? = null
        var stopBoosterText: String? = null
        var boostPageNote: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> boostForTradeOffer = promptTextAdapter.fromJson(reader)
                1 -> qnaWhenBoosted = promptTextAdapter.fromJson(reader)
                2 -> boostPrompt = promptTextAdapter.fromJson(reader)
                3 -> stopBoosterText = stringAdapter.fromJson(reader)
                4 -> boostPageNote = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BoosterConfig(
            boostForTradeOffer = boostForTradeOffer,
            qnaWhenBoosted = qnaWhenBoosted,
            boostPrompt = boostPrompt,
            stopBoosterText = stopBoosterText,
            boostPageNote = boostPageNote
        )
    }

    override fun toJson(writer: JsonWriter, value: BoosterConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five names are written in the same order as options, whether or not their values are
        // null.
        writer.beginObject()
        writer.name("start_for_to")
        promptTextAdapter.toJson(writer, value.boostForTradeOffer)
        writer.name("qna_started")
        promptTextAdapter.toJson(writer, value.qnaWhenBoosted)
        writer.name("start")
        promptTextAdapter.toJson(writer, value.boostPrompt)
        writer.name("stop")
        stringAdapter.toJson(writer, value.stopBoosterText)
        writer.name("note")
        stringAdapter.toJson(writer, value.boostPageNote)
        writer.endObject()
    }
}
