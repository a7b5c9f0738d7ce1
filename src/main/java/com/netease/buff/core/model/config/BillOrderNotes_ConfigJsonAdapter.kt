/*
 * Converts BillOrderNotes.Config to and from a JSON object with "default_id" and "by_progress"
 * keys; the latter is a list of ProgressConfig read by a nested adapter. Unlike the BillOrderNotes
 * adapter, it accepts JSON null for either key. fromJson marks each key it reads in a bit mask,
 * and that mask decides between the plain constructor and the cached default-arguments
 * constructor.
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.model.config.BillOrderNotes.Config
import com.netease.buff.core.model.config.BillOrderNotes.ProgressConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A `JsonAdapter` for [BillOrderNotes.Config] with Moshi.
 */
public class BillOrderNotes_ConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Config>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("default_id", "by_progress")

    private val defaultIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "defaultId")

    private val progressesAdapter: JsonAdapter<List<ProgressConfig>> = moshi.adapter(Types.newParameterizedType(List::class.java, ProgressConfig::class.java), emptySet(),
        "progresses")

    @Volatile
    private var cachedConstructor: Constructor<Config>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("BillOrderNotes.Config").append(')')
    }

    override fun fromJson(reader: JsonReader): Config {
        var defaultId: String? = null
        var progresses: List<ProgressConfig>? = null
        // Bit 0 is default_id and bit 1 is by_progress. For input {"default_id": "a"} only bit 0
        // is cleared, giving 0xfffffffe, so the progresses parameter takes its declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // defaultId
                    defaultId = defaultIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // progresses
                    progresses = progressesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both keys were seen, so their values go straight to the constructor even when null,
        // which both parameters accept.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return Config(
                defaultId = defaultId,
                progresses = progresses as List<ProgressConfig>?
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<Config> = this.cachedConstructor ?:
                Config::class.java.getDeclaredConstructor(String::class.java,
                            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
            // The constructor ending in an int mask and a marker is found once per adapter
            // instance and kept in the volatile field. mask0 picks which of the two arguments
            // Kotlin replaces with defaults.
            return localConstructor.newInstance(
                defaultId,
                progresses,
                mask0,
                null
            )
        }
    }

    /**
     * Both names are always written, default_id first and then by_progress, whether or not either
     * value is null.
     */
    override fun toJson(writer: JsonWriter, value: Config?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("default_id")
        defaultIdAdapter.toJson(writer, value.defaultId)
        writer.name("by_progress")
        progressesAdapter.toJson(writer, value.progresses)
        writer.endObject()
    }
}
