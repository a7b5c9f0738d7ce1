/*
 * Converts BillOrderDetailsConfig to and from JSON; both of its constructor parameters have
 * defaults. fromJson tracks in a bit mask which of the two keys were present. If both were
 * present, it calls the constructor directly. Otherwise it calls Kotlin's synthetic defaults
 * constructor through reflection, so the absent parameters get their declared defaults.
 */
package com.netease.buff.core.model.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BillOrderDetailsConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BillOrderDetailsConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("features",
            "entry_order_id_pattern")

    /**
     * The JSON key is "features", but the property is enabledFeatures. The element type is kept
     * through Types.newParameterizedType.
     */
    private val featuresAdapter: JsonAdapter<List<BillOrderDetailsConfig.Feature>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            BillOrderDetailsConfig.Feature::class.java), emptySet(), "enabledFeatures")

    private val patternAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "entryOrderIdPatternRaw")

    /**
     * The constructor is looked up on first need and cached. Concurrent first calls may each look
     * it up, but they store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<BillOrderDetailsConfig>? = null

    override fun fromJson(reader: JsonReader): BillOrderDetailsConfig {
        var enabledFeatures: List<BillOrderDetailsConfig.Feature>? = null
        var entryOrderIdPatternRaw: String? = null
        // All bits start set, and a set bit tells the synthetic constructor to use that
        // parameter's default. An explicit JSON null still clears its bit, so null is passed
        // instead of the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // enabledFeatures
                    enabledFeatures = featuresAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // entryOrderIdPatternRaw
                    entryOrderIdPatternRaw = patternAdapter.fromJson(reader)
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
        // Both bits cleared leaves 0xfffffffc. If only "features" was read, the mask is 0xfffffffe
        // (-2), and the pattern takes its default.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return BillOrderDetailsConfig(enabledFeatures, entryOrderIdPatternRaw)
        }
        // The signature (List, String, int mask, DefaultConstructorMarker) matches the synthetic
        // constructor Kotlin generates for two parameters with defaults.
        val localConstructor: Constructor<BillOrderDetailsConfig> = this.constructorRef ?:
                BillOrderDetailsConfig::class.java.getDeclaredConstructor(List::class.java,
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, which exists only to make the signature
        // distinct.
        return localConstructor.newInstance(
            enabledFeatures,
            entryOrderIdPatternRaw,
            mask0,
            null
        )
    }

    /**
     * A null root value is rejected. Both properties are always written, with output of nulls left
     * to the writer.
     */
    override fun toJson(writer: JsonWriter, value: BillOrderDetailsConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("features")
        featuresAdapter.toJson(writer, value.enabledFeatures)
        writer.name("entry_order_id_pattern")
        patternAdapter.toJson(writer, value.entryOrderIdPatternRaw)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(BillOrderDetailsConfig)"
    }
}
