/*
 * Reads and writes BillOrderNotes as a JSON object whose "configs" key holds a string-keyed map of
 * Config and whose "pool" key holds a string-to-string map. Each map goes through an adapter
 * obtained from Moshi at construction. fromJson records which keys appeared in a bit mask. It then
 * calls the constructor directly when both appeared, or calls Kotlin's default-arguments
 * constructor so that absent keys take the class's defaults. That constructor is looked up once
 * and kept in a volatile field that later calls reuse.
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.model.config.BillOrderNotes.Config
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A `JsonAdapter` for [BillOrderNotes] with Moshi.
 */
public class BillOrderNotesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BillOrderNotes>() {
    /**
     * The position of each name is the index selectName returns in fromJson: 0 is configs and 1 is
     * pool, so reordering these strings without changing the when branches would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("configs", "pool")

    private val configsAdapter: JsonAdapter<Map<String, Config>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        Config::class.java), emptySet(), "configs")

    private val poolAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        String::class.java), emptySet(), "pool")

    @Volatile
    private var cachedConstructor: Constructor<BillOrderNotes>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("BillOrderNotes").append(')')
    }

    override fun fromJson(reader: JsonReader): BillOrderNotes {
        var configs: Map<String, Config>? = null
        var pool: Map<String, String>? = null
        // Bit 0 tracks configs and bit 1 tracks pool. All bits start set, and a bit is cleared
        // only when its key is read. With both keys present the mask becomes 0xfffffffc; with only
        // configs present it stays 0xfffffffe.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // configs
                    configs = configsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("configs", "configs", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // pool
                    pool = poolAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pool", "pool", reader)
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
        // This branch is reached only when both keys were read, so the unchecked casts never meet
        // a null. Otherwise the defaults constructor is cached in cachedConstructor, and two
        // threads racing only repeat the lookup.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return BillOrderNotes(
                configs = configs as Map<String, Config>,
                pool = pool as Map<String, String>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<BillOrderNotes> = this.cachedConstructor ?:
                BillOrderNotes::class.java.getDeclaredConstructor(Map::class.java, Map::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
            // Bits still set in mask0 tell Kotlin to ignore the matching argument and use the
            // parameter's default, so the null passed for an absent field is never stored; the
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                configs,
                pool,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: BillOrderNotes?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("configs")
        configsAdapter.toJson(writer, value.configs)
        writer.name("pool")
        poolAdapter.toJson(writer, value.pool)
        writer.endObject()
    }
}
