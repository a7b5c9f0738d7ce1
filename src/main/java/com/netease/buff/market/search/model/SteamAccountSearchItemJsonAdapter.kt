/*
 * Converts SteamAccountSearchItem to and from JSON under the keys name, value, icon_url and
 * disabled. The name and value keys are nullable with no default, so a missing or null key leaves
 * null. A mask records whether the defaulted icon_url and disabled were present; when both were,
 * the plain constructor runs, otherwise a cached reflective constructor applies the defaults.
 * Writing emits every key in a fixed order.
 */
package com.netease.buff.market.search.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SteamAccountSearchItemJsonAdapter(moshi: Moshi) : JsonAdapter<SteamAccountSearchItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "value",
        "icon_url", "disabled")

    /**
     * One nullable string adapter serves name, value and icon_url.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java,
        emptySet<Annotation>(), "steamName")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet<Annotation>(),
        "disable")

    /**
     * Shared across threads; a race only repeats the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SteamAccountSearchItem>? = null

    /**
     * 44 is the exact length: 21 for the prefix, 22 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("SteamAccountSearchItem").append(')')
        }

    override fun fromJson(reader: JsonReader): SteamAccountSearchItem {
        var steamName: String? = null
        var steamID: String? = null
        var iconUrl: String? = null
        var disable: Boolean = false
        // A cleared bit marks a parameter with a default value that was read from the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    steamName =
                            nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    steamID =
                            nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    iconUrl =
                            nullableStringAdapter.fromJson(reader)
                    // An explicit null icon_url still clears bit 2, so null is passed as read
                    // rather than defaulted; both paths give null.
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    // Unlike the strings, an explicit null for disabled throws because the field
                    // is a non-null Boolean.
                    disable =
                            booleanAdapter.fromJson(reader)
                                    ?: throw
                                            Util.unexpectedNull("disable", "disabled", reader)
                    mask = mask and (1 shl 3).inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -13 is -1 with bits 2 and 3 cleared. A payload with only name and value leaves mask at
        // -1, so the defaults path runs.
        if (mask == -13) {
            return SteamAccountSearchItem(
                    steamName,
                    steamID,
                    iconUrl,
                    disable,
            )
        } else {
            // Missing defaulted values are filled in by the synthetic defaults constructor
            val localConstructor = constructorRef
                    ?: SteamAccountSearchItem::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it}
            // Set bits make the constructor use the declared defaults, null and false, ignoring
            // the placeholders passed here.
            return localConstructor.newInstance(
                    steamName,
                    steamID,
                    iconUrl,
                    disable,
                    mask,
                    null)
        }
    }

    override fun
            toJson(writer: JsonWriter, value_: SteamAccountSearchItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.steamName)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.steamID)
        writer.name("icon_url")
        nullableStringAdapter.toJson(writer, value_.iconUrl)
        writer.name("disabled")
        booleanAdapter.toJson(writer, value_.disable)
        writer.endObject()
    }
}
