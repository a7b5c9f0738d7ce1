/*
 * Reads and writes CollectionItem as JSON with Moshi. fromJson matches each key by its position in
 * the options list and fills locals. It also tracks, in a bitmask, which defaulted fields
 * appeared. If all of them did, it calls the primary constructor. Otherwise it calls the Kotlin
 * defaults constructor, found by reflection and cached, so that absent fields take their declared
 * defaults. toJson writes all six keys in a fixed order.
 */
package com.netease.buff.csgo.collections.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CollectionItemJsonAdapter(moshi: Moshi) : JsonAdapter<CollectionItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("container_type",
            "description", "icon_url", "name", "new", "value")

    private val nonNullStringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "containerType");

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "description");

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "new");

    /**
     * Volatile, so a constructor found on one thread is seen by others; two threads racing only
     * repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CollectionItem>? = null

    override fun toString(): String {
        return StringBuilder(36).apply { append("GeneratedJsonAdapter(").append("CollectionItem").append(')') }.toString()
    }

    override fun fromJson(reader: JsonReader): CollectionItem {
        reader.beginObject()
        var containerType: String? = null
        var description: String? = null
        var iconUrl: String? = null
        var name: String? = null
        var new: Boolean? = null
        var value_: String? = null
        // All bits start set. Bits 1 to 5 stand for description, icon url, name, new and value,
        // and each bit is cleared when its key is read. Bit 0, containerType, is never cleared
        // because that field has no default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    containerType = nonNullStringAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null field fails at once instead of falling
                    // back to a default.
                    if (containerType == null) {
                        throw Util.unexpectedNull("containerType", "container_type", reader)
                    }
                }
                1 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    iconUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    name = nonNullStringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    new = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    value_ = nonNullStringAdapter.fromJson(reader)
                    if (value_ == null) {
                        throw Util.unexpectedNull("value__", "value", reader)
                    }
                    mask0 = mask0 and 0x00000020.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc1 has every bit set except bits 1 to 5, which means all defaulted fields were
        // present.
        if (mask0 == 0xffffffc1.toInt()) {
            containerType ?: throw Util.missingProperty("containerType", "container_type", reader)
            return CollectionItem(containerType, description, iconUrl, name as String, new, value_ as String)
        }
        // Reflection lookup follows
        val localConstructorRef = constructorRef
        // Takes the six fields, then the mask, then a marker; if only "new" is missing, bit 4
        // stays set, the mask is 0xffffffd1, and new takes its default of false.
        val finalConstructorRef = localConstructorRef ?: CollectionItem::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                String::class.java, String::class.java,
                java.lang.Boolean::class.java, String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it
        }
        // A missing container_type key fails here because the defaults constructor cannot supply
        // it.
        containerType ?: throw Util.missingProperty("containerType", "container_type", reader)
        return finalConstructorRef.newInstance(
            containerType, description, iconUrl, name, new, value_, mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value: CollectionItem?) {
        // A null item cannot be written by this adapter itself.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("container_type")
        nonNullStringAdapter.toJson(writer, value.containerType)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("icon_url")
        nullableStringAdapter.toJson(writer, value.iconUrl)
        writer.name("name")
        nonNullStringAdapter.toJson(writer, value.name)
        writer.name("new")
        nullableBooleanAdapter.toJson(writer, value.`new`)
        writer.name("value")
        nonNullStringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
