/*
 * Converts the Data object of a related-collections response to and from JSON with Moshi, using
 * the keys containers, is_container and container_type. fromJson matches each key against options,
 * passes its value to that field's adapter, rejects JSON null and skips unknown keys. A bit mask
 * records whether is_container was read. If it was, the primary constructor is called. Otherwise a
 * reflective defaults constructor is called, and it is looked up once and cached. toJson always
 * writes all three keys in the same order.
 */
package com.netease.buff.csgo.collections.response

import com.netease.buff.market.network.response.MarketGoodsRelatedItemsResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MarketGoodsRelatedCollectionsResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<MarketGoodsRelatedCollectionsResponse.Data>() {
    /**
     * The indexes 0, 1 and 2 that selectName returns follow this key order and must match the
     * branches in fromJson.
     */
    val options: JsonReader.Options = JsonReader.Options.of("containers", "is_container", "container_type")

    val containersAdapter: JsonAdapter<List<MarketGoodsRelatedItemsResponse.ContainerGoods>> = moshi.adapter(Types.newParameterizedType(List::class.java, MarketGoodsRelatedItemsResponse.ContainerGoods::class.java), emptySet(), "containers")

    val isContainerAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isContainer")

    val containerTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "containerType")

    /**
     * Volatile so that a constructor cached on one thread is seen by others; a race only repeats
     * the lookup.
     */
    @Volatile
    var constructorCache: Constructor<MarketGoodsRelatedCollectionsResponse.Data>? = null

    override fun fromJson(reader: JsonReader): MarketGoodsRelatedCollectionsResponse.Data {
        // All bits set means every defaulted parameter is still missing; only bit 1 (value 2) is
        // used, for isContainer.
        var mask = -1
        var containers: List<MarketGoodsRelatedItemsResponse.ContainerGoods>? = null
        // Placeholder value; when is_container is absent, the set mask bit makes the constructor
        // use the property default instead.
        var isContainer: Boolean? = false
        var containerType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    containers = containersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("containers", "containers", reader)
                }
                1 -> {
                    isContainer = isContainerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isContainer", "is_container", reader)
                    // Clears bit 1: -1 and -3 gives -3, the value the check below treats as fully
                    // read.
                    mask = mask and -3
                }
                2 -> containerType = containerTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("containerType", "container_type", reader)
            }
        }
        reader.endObject()
        // When every defaulted property was read, the primary constructor can be used directly
        return if (mask == -3) {
            // containers and containerType have no default, so a missing key throws on either
            // path.
            MarketGoodsRelatedCollectionsResponse.Data(
                containers ?: throw Util.missingProperty("containers", "containers", reader),
                isContainer!!,
                containerType ?: throw Util.missingProperty("containerType", "container_type", reader)
            )
        } else {
            // Kotlin's synthetic defaults constructor takes the normal parameters plus an Int mask
            // and a marker; with mask -1, isContainer falls back to its declared default.
            val localConstructor = constructorCache ?: MarketGoodsRelatedCollectionsResponse.Data::class.java.getDeclaredConstructor(List::class.java, Boolean::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
            localConstructor.newInstance(containers ?: throw Util.missingProperty("containers", "containers", reader), isContainer, containerType
                ?: throw Util.missingProperty("containerType", "container_type", reader), mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MarketGoodsRelatedCollectionsResponse.Data?) {
        // Null is rejected here rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("containers")
        containersAdapter.toJson(writer, value_.containers)
        writer.name("is_container")
        isContainerAdapter.toJson(writer, value_.isContainer)
        writer.name("container_type")
        containerTypeAdapter.toJson(writer, value_.containerType)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(64).apply {
        append("GeneratedJsonAdapter(")
        append("MarketGoodsRelatedCollectionsResponse.Data")
        append(')')
    }.toString()
}
