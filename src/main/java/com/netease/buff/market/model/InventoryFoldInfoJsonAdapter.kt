/*
 * Reads and writes InventoryFoldInfo JSON with Moshi. Only the three count and key properties are
 * constructor parameters, so the mask tracks just those. The four asset lists and
 * selectedInDetailPage are mutable properties assigned after the object is built. Each list has a
 * seen flag, so a key present with a null value overwrites the property while an absent key leaves
 * it as the class initialises it. toJson writes all eight keys, so the lists and selection state
 * survive a round trip through this adapter.
 */
package com.netease.buff.market.model

import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InventoryFoldInfoJsonAdapter(moshi: Moshi) : JsonAdapter<InventoryFoldInfo>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "fold_asset_count", "fold_asset_tradable_count", "fold_unique_key", "inventoryToExclude", "cooldownSelectedAssetIds",
        "foldExcludeCoolDownAssetIds", "inventoryToFlatten", "selectedInDetailPage"
    )

    /**
     * The boxed Integer type matches the nullable Int parameters; the same adapter serves both
     * count keys.
     */
    private val foldCountAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "foldAssetCountRaw")

    private val uniqueKeyAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "foldUniqueId")

    /**
     * Shared by the three String-list properties; its result is stored as is, with no null check.
     */
    private val stringListAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "inventoryToExclude")

    private val assetListAdapter: JsonAdapter<List<ListingPreviewRequestAssetInfo>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ListingPreviewRequestAssetInfo::class.java), emptySet(), "inventoryToFlatten")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "selectedInDetailPage")

    @Volatile
    private var constructorRef: Constructor<InventoryFoldInfo>? = null

    override fun fromJson(reader: JsonReader): InventoryFoldInfo {
        var foldAssetCountRaw: Int? = null
        var foldAssetTradableCountRaw: Int? = null
        var foldUniqueId: String? = null
        var inventoryToExclude: List<String>? = null
        var cooldownSelectedAssetIds: List<String>? = null
        var foldExcludeCoolDownAssetIds: List<String>? = null
        var inventoryToFlatten: List<ListingPreviewRequestAssetInfo>? = null
        var selectedInDetailPage: Boolean? = null

        var excludeSeen = false
        var cooldownSeen = false
        var foldExcludeSeen = false
        var flattenSeen = false

        // Bits 0 to 2 stand for the three constructor parameters and are cleared as their keys are
        // read; the body properties never touch the mask.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    foldAssetCountRaw = foldCountAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    foldAssetTradableCountRaw = foldCountAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    foldUniqueId = uniqueKeyAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    inventoryToExclude = stringListAdapter.fromJson(reader)
                    excludeSeen = true
                }
                4 -> {
                    cooldownSelectedAssetIds = stringListAdapter.fromJson(reader)
                    cooldownSeen = true
                }
                5 -> {
                    foldExcludeCoolDownAssetIds = stringListAdapter.fromJson(reader)
                    foldExcludeSeen = true
                }
                6 -> {
                    inventoryToFlatten = assetListAdapter.fromJson(reader)
                    flattenSeen = true
                }
                // An explicit null here fails immediately; an absent key leaves the local null,
                // and the class default is kept below.
                7 -> selectedInDetailPage =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selectedInDetailPage", "selectedInDetailPage", reader)
            }
        }
        reader.endObject()

        val result =
            if (mask == 0xfffffff8.toInt()) {
                InventoryFoldInfo(foldAssetCountRaw, foldAssetTradableCountRaw, foldUniqueId)
            } else {
                // Parameter types are the two boxed counts and the key, then the Int mask and
                // marker that identify the Kotlin defaults constructor; the constructor is cached
                // after the first lookup.
                @Suppress("UNCHECKED_CAST") val ctor = constructorRef ?: InventoryFoldInfo::class.java.getDeclaredConstructor(
                    java.lang.Integer::class.java, java.lang.Integer::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
                ctor.newInstance(foldAssetCountRaw, foldAssetTradableCountRaw, foldUniqueId, mask, null)
            }
        // When the key was absent this assigns the property its own current value, so the effect
        // matches the conditional assignments that follow.
        result.inventoryToExclude = if (excludeSeen) inventoryToExclude else result.inventoryToExclude
        if (cooldownSeen) result.cooldownSelectedAssetIds = cooldownSelectedAssetIds
        if (foldExcludeSeen) result.foldExcludeCoolDownAssetIds = foldExcludeCoolDownAssetIds
        if (flattenSeen) result.inventoryToFlatten = inventoryToFlatten
        // An absent key keeps the initial value false; a present key can only yield non-null here,
        // because a null value already threw.
        result.selectedInDetailPage = selectedInDetailPage ?: result.selectedInDetailPage
        return result
    }

    override fun toJson(writer: JsonWriter, value_: InventoryFoldInfo?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Constructor properties use their JSON names and body properties their Kotlin names,
        // matching the table fromJson reads; derived values such as totalCount are not written.
        writer.name("fold_asset_count")
        foldCountAdapter.toJson(writer, value_.foldAssetCountRaw)
        writer.name("fold_asset_tradable_count")
        foldCountAdapter.toJson(writer, value_.foldAssetTradableCountRaw)
        writer.name("fold_unique_key")
        uniqueKeyAdapter.toJson(writer, value_.foldUniqueId)
        writer.name("inventoryToExclude")
        stringListAdapter.toJson(writer, value_.inventoryToExclude)
        writer.name("cooldownSelectedAssetIds")
        stringListAdapter.toJson(writer, value_.cooldownSelectedAssetIds)
        writer.name("foldExcludeCoolDownAssetIds")
        stringListAdapter.toJson(writer, value_.foldExcludeCoolDownAssetIds)
        writer.name("inventoryToFlatten")
        assetListAdapter.toJson(writer, value_.inventoryToFlatten)
        writer.name("selectedInDetailPage")
        booleanAdapter.toJson(writer, value_.selectedInDetailPage)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"InventoryFoldInfo"})"
}
