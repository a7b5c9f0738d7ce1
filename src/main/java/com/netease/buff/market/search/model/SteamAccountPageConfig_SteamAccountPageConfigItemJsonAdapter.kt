/*
 * Converts SteamAccountPageConfigItem to and from JSON with Moshi, using the keys data, ui,
 * keep_when_has_permission and keep_when_has_no_permission. Reading walks the object once, fills
 * locals and tracks in a bit mask which defaulted booleans were present. It then calls the plain
 * constructor when both were present, or otherwise a cached reflective constructor that fills in
 * the defaults. The data and ui values are required and throw on null or absence, and writing
 * emits all four keys in a fixed order.
 */
package com.netease.buff.market.search.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import searchview.SearchViewMode
import steamdata.SteamAccountDataType

class SteamAccountPageConfig_SteamAccountPageConfigItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SteamAccountPageConfig.SteamAccountPageConfigItem>() {
    /**
     * selectName returns the position in this list, so the order must match the when branches 0 to
     * 3; a name not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data",
        "ui", "keep_when_has_permission", "keep_when_has_no_permission")

    private val dataTypeAdapter: JsonAdapter<SteamAccountDataType> =
        moshi.adapter(SteamAccountDataType::class.java, emptySet<Annotation>(),
        "dataType")

    private val viewModeAdapter: JsonAdapter<SearchViewMode> =
        moshi.adapter(SearchViewMode::class.java, emptySet<Annotation>(), "viewMode")

    /**
     * One boolean adapter serves both keep flags.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet<Annotation>(),
        "keepWhenHavePermission")

    /**
     * Volatile makes a constructor cached by one thread visible to others; two threads racing only
     * look it up twice.
     */
    @Volatile
    private var constructorRef:
            Constructor<SteamAccountPageConfig.SteamAccountPageConfigItem>? = null

    /**
     * Capacity 71 is the exact length: 21 for the prefix, 49 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(71) {
            append("GeneratedJsonAdapter(").append("SteamAccountPageConfig.SteamAccountPageConfigItem").append(')')
        }

    override fun fromJson(reader: JsonReader): SteamAccountPageConfig.SteamAccountPageConfigItem {
        var dataType: SteamAccountDataType? = null
        var viewMode: SearchViewMode? = null
        var keepWhenHavePermission: Boolean = false
        var keepWhenHaveNoPermission: Boolean = false
        // A cleared bit marks a parameter with a default value that was read from the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Only branches 2 and 3 clear mask bits, since dataType and viewMode have no default
            // and are checked separately after the loop.
            when (reader.selectName(options)) {
                0 -> {
                    dataType = dataTypeAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("dataType", "data", reader)
                }
                1 -> {
                    viewMode = viewModeAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("viewMode", "ui", reader)
                }
                2 -> {
                    keepWhenHavePermission =
                            booleanAdapter.fromJson(reader)
                                    ?: throw
                                            Util.unexpectedNull("keepWhenHavePermission",
                                    "keep_when_has_permission", reader)
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    keepWhenHaveNoPermission =
                            booleanAdapter.fromJson(reader)
                                    ?: throw
                                            Util.unexpectedNull("keepWhenHaveNoPermission",
                                    "keep_when_has_no_permission", reader)
                    mask = mask and (1 shl 3).inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bit 2 (4) and bit 3 (8) cleared is -13, meaning both flags were present. With
        // only keep_when_has_permission present the mask is -5, so parsing takes the else branch.
        if (mask == -13) {
            return SteamAccountPageConfig.SteamAccountPageConfigItem(
                    dataType ?: throw Util.missingProperty("dataType", "data", reader),
                    viewMode ?: throw Util.missingProperty("viewMode", "ui", reader),
                    keepWhenHavePermission,
                    keepWhenHaveNoPermission,
            )
        } else {
            // Missing defaulted values are filled in by the synthetic defaults constructor
            val localConstructor = constructorRef
                    ?: SteamAccountPageConfig.SteamAccountPageConfigItem::class.java.getDeclaredConstructor(SteamAccountDataType::class.java,
                        SearchViewMode::class.java, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Set bits in mask make the constructor use the declared default false for those
            // flags, so the placeholder false passed here is ignored; the trailing null fills the
            // marker parameter.
            return localConstructor.newInstance(
                    dataType ?: throw Util.missingProperty("dataType", "data", reader),
                    viewMode ?: throw Util.missingProperty("viewMode", "ui", reader),
                    keepWhenHavePermission,
                    keepWhenHaveNoPermission,
                    mask,
                    null)
        }
    }

    /**
     * False flags are still written, so the output always carries every key and reads back into an
     * equal item.
     */
    override fun toJson(writer: JsonWriter, value_: SteamAccountPageConfig.SteamAccountPageConfigItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        dataTypeAdapter.toJson(writer, value_.dataType)
        writer.name("ui")
        viewModeAdapter.toJson(writer, value_.viewMode)
        writer.name("keep_when_has_permission")
        booleanAdapter.toJson(writer, value_.keepWhenHavePermission)
        writer.name("keep_when_has_no_permission")
        booleanAdapter.toJson(writer, value_.keepWhenHaveNoPermission)
        writer.endObject()
    }
}
