/*
 * Converts InventoryFoldItemDetailResultArgs to and from a JSON object with Moshi. fromJson reads
 * six keys into locals through three delegate adapters, then passes all six to the constructor
 * directly, so no bitmask or reflective path is involved. toJson writes the same six keys back in
 * a fixed order. No state is kept between calls.
 */
package com.netease.buff.inventory.ui.fold

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class InventoryFoldDetailActivity_Companion_InventoryFoldItemDetailResultArgsJsonAdapter(moshi: Moshi) :
        JsonAdapter<InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailResultArgs>() {

    /**
     * The index of each name here matches a when branch in fromJson; every key name equals its
     * property name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("foldUniqueId", "selected", "foldExcludeAssetIds", "foldExcludeCoolDownAssetIds", "cooldownSelectedAssetIds", "foldIncludeListingPreviewRequestAssetInfosJson")

    private val foldUniqueIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "foldUniqueId")

    private val selectedAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "selected")

    /**
     * Serves all four List<String> keys, each nullable, so a JSON null is kept as null rather than
     * rejected.
     */
    private val foldExcludeAssetIdsAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "foldExcludeAssetIds")

    override fun fromJson(reader: JsonReader): InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailResultArgs {
        var foldUniqueId: String? = null
        var selected: Boolean? = null
        var foldExcludeAssetIds: List<String>? = null
        var foldExcludeCoolDownAssetIds: List<String>? = null
        var cooldownSelectedAssetIds: List<String>? = null
        var foldIncludeListingPreviewRequestAssetInfosJson: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Duplicate keys overwrite earlier values; only foldUniqueId and selected reject an
            // explicit null.
            when (reader.selectName(options)) {
                0 -> foldUniqueId = foldUniqueIdAdapter.fromJson(reader) ?: throw unexpectedNull("foldUniqueId", "foldUniqueId", reader)
                1 -> selected = selectedAdapter.fromJson(reader) ?: throw unexpectedNull("selected", "selected", reader)
                2 -> foldExcludeAssetIds = foldExcludeAssetIdsAdapter.fromJson(reader)
                3 -> foldExcludeCoolDownAssetIds = foldExcludeAssetIdsAdapter.fromJson(reader)
                4 -> cooldownSelectedAssetIds = foldExcludeAssetIdsAdapter.fromJson(reader)
                5 -> foldIncludeListingPreviewRequestAssetInfosJson = foldExcludeAssetIdsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue drops the whole value, including any nested arrays or objects,
                    // before the next name is read.
                    reader.skipValue()
                }
            }
        }
        // The object is fully consumed before a missing key is reported. For example,
        // {"selected":true} fails with missingProperty for foldUniqueId, while
        // {"foldUniqueId":"a","selected":false} builds a result whose four lists are null.
        reader.endObject()
        return InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailResultArgs(
                foldUniqueId = foldUniqueId ?: throw missingProperty("foldUniqueId", "foldUniqueId", reader),
                selected = selected ?: throw missingProperty("selected", "selected", reader),
                foldExcludeAssetIds = foldExcludeAssetIds,
                foldExcludeCoolDownAssetIds = foldExcludeCoolDownAssetIds,
                cooldownSelectedAssetIds = cooldownSelectedAssetIds,
                foldIncludeListingPreviewRequestAssetInfosJson = foldIncludeListingPreviewRequestAssetInfosJson
        )
    }

    /**
     * Writes all six keys whatever their values; a null value_ is refused, so nullable use needs
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailResultArgs?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("foldUniqueId")
        foldUniqueIdAdapter.toJson(writer, value_.foldUniqueId)
        writer.name("selected")
        selectedAdapter.toJson(writer, value_.selected)
        writer.name("foldExcludeAssetIds")
        foldExcludeAssetIdsAdapter.toJson(writer, value_.foldExcludeAssetIds)
        writer.name("foldExcludeCoolDownAssetIds")
        foldExcludeAssetIdsAdapter.toJson(writer, value_.foldExcludeCoolDownAssetIds)
        writer.name("cooldownSelectedAssetIds")
        foldExcludeAssetIdsAdapter.toJson(writer, value_.cooldownSelectedAssetIds)
        writer.name("foldIncludeListingPreviewRequestAssetInfosJson")
        foldExcludeAssetIdsAdapter.toJson(writer, value_.foldIncludeListingPreviewRequestAssetInfosJson)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(93)
            .append("GeneratedJsonAdapter(").append("InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailResultArgs").append(')')
            .toString()
}
