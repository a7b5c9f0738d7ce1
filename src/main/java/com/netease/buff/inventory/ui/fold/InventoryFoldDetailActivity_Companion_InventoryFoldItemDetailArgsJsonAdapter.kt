/*
 * Converts InventoryFoldItemDetailArgs to and from a JSON object with Moshi, mapping twelve keys
 * onto the twelve constructor parameters. fromJson walks the object once and stores each
 * recognised key in a local through one of seven delegate adapters. If filters, pageType or
 * only_auto_accept was absent, it builds the object through the reflective defaults constructor
 * with a bitmask; otherwise it calls the primary constructor. toJson writes every key back in a
 * fixed order. The constructor cache is the only state kept across calls.
 */
package com.netease.buff.inventory.ui.fold

import app.listing.router.InventoryRouter.PageType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class InventoryFoldDetailActivity_Companion_InventoryFoldItemDetailArgsJsonAdapter(moshi: Moshi) :
        JsonAdapter<InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order; only_auto_accept is the one key whose JSON name differs from
     * its property name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("foldUniqueId", "displayName", "excludeItemIds", "includeItemsJson", "selected", "selectedCount", "totalSelectableCount", "filters", "searchText", "pageType", "only_auto_accept", "steamId")

    /**
     * Shared by foldUniqueId, displayName and searchText, which are all non-null strings; a JSON
     * null comes back as null from it, and fromJson turns that into an unexpectedNull error.
     */
    private val foldUniqueIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "foldUniqueId")

    /**
     * Also reused for includeItemsJson; both fields accept JSON null, so no null check follows
     * their reads.
     */
    private val excludeItemIdsAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "excludeItemIds")

    /**
     * Reused for only_auto_accept.
     */
    private val selectedAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "selected")

    /**
     * Reused for totalSelectableCount.
     */
    private val selectedCountAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "selectedCount")

    private val filtersAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "filters")

    private val pageTypeAdapter: JsonAdapter<PageType> = moshi.adapter(PageType::class.java, emptySet(), "pageType")

    /**
     * Differs from foldUniqueIdAdapter only in its nullable type, because steamId may be null and
     * needs no check.
     */
    private val steamIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "steamId")

    @Volatile
    private var constructorCache: Constructor<InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs>? = null

    override fun fromJson(reader: JsonReader): InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs {
        var foldUniqueId: String? = null
        var displayName: String? = null
        var excludeItemIds: List<String>? = null
        var includeItemsJson: List<String>? = null
        var selected: Boolean? = null
        var selectedCount: Int? = null
        var totalSelectableCount: Int? = null
        var filters: Map<String, String>? = null
        var searchText: String? = null
        var pageType: PageType? = null
        var onlyAutoAccept: Boolean? = false
        var steamId: String? = null
        // Bit i set means parameter i takes its default. It starts with every bit set, and a bit
        // is cleared only when the matching optional key is read: filters at 7, pageType at 9,
        // only_auto_accept at 10.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other name; a repeated
            // key overwrites the earlier value.
            when (reader.selectName(options)) {
                // For required keys an explicit null fails here at once, while an absent key is
                // caught only after the loop by missingProperty.
                0 -> foldUniqueId = foldUniqueIdAdapter.fromJson(reader) ?: throw unexpectedNull("foldUniqueId", "foldUniqueId", reader)
                1 -> displayName = foldUniqueIdAdapter.fromJson(reader) ?: throw unexpectedNull("displayName", "displayName", reader)
                2 -> excludeItemIds = excludeItemIdsAdapter.fromJson(reader)
                3 -> includeItemsJson = excludeItemIdsAdapter.fromJson(reader)
                4 -> selected = selectedAdapter.fromJson(reader) ?: throw unexpectedNull("selected", "selected", reader)
                5 -> selectedCount = selectedCountAdapter.fromJson(reader) ?: throw unexpectedNull("selectedCount", "selectedCount", reader)
                6 -> totalSelectableCount = selectedCountAdapter.fromJson(reader) ?: throw unexpectedNull("totalSelectableCount", "totalSelectableCount", reader)
                7 -> {
                    filters = filtersAdapter.fromJson(reader) ?: throw unexpectedNull("filters", "filters", reader)
                    // -1 and 0xffffff7f keeps every bit except bit 7 set, which marks filters as
                    // supplied.
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> searchText = foldUniqueIdAdapter.fromJson(reader) ?: throw unexpectedNull("searchText", "searchText", reader)
                9 -> {
                    pageType = pageTypeAdapter.fromJson(reader) ?: throw unexpectedNull("pageType", "pageType", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    onlyAutoAccept = selectedAdapter.fromJson(reader) ?: throw unexpectedNull("onlyAutoAccept", "only_auto_accept", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> steamId = steamIdAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue must follow skipName so that the reader is positioned at the next
                    // name and not inside the unknown value.
                    reader.skipValue()
                }
            }
        }
        // endObject runs before the missing-property checks, so the whole object is consumed
        // before any required key is reported missing.
        reader.endObject()
        // 0xfffff97f is -1 with bits 7, 9 and 10 cleared, so equality means all three defaultable
        // keys were present. For example, if only pageType is missing, bit 9 stays set, mask0 is
        // 0xfffffb7f and the reflective path runs.
        if (mask0 == 0xfffff97f.toInt()) {
            // All parameters present, invoke the constructor.
            return InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs(
                    foldUniqueId = foldUniqueId ?: throw missingProperty("foldUniqueId", "foldUniqueId", reader),
                    displayName = displayName ?: throw missingProperty("displayName", "displayName", reader),
                    excludeItemIds = excludeItemIds,
                    includeItemsJson = includeItemsJson,
                    selected = selected ?: throw missingProperty("selected", "selected", reader),
                    selectedCount = selectedCount ?: throw missingProperty("selectedCount", "selectedCount", reader),
                    totalSelectableCount = totalSelectableCount
                            ?: throw missingProperty("totalSelectableCount", "totalSelectableCount", reader),
                    filters = filters!!,
                    searchText = searchText ?: throw missingProperty("searchText", "searchText", reader),
                    pageType = pageType!!,
                    onlyAutoAccept = onlyAutoAccept!!,
                    steamId = steamId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs> =
                    this.constructorCache ?: InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs::class.java.getDeclaredConstructor(String::class.java, String::class.java, List::class.java, List::class.java, Boolean::class.java, Int::class.java, Int::class.java, Map::class.java, String::class.java, PageType::class.java, Boolean::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
            // Required parameters get the same missing-property checks as in the direct call.
            // filters, pageType and onlyAutoAccept may still be null here, and the constructor
            // replaces each one whose mask bit is set with its declared default. The trailing null
            // fills the marker parameter, which only distinguishes this constructor's signature.
            return localConstructor.newInstance(
                    foldUniqueId ?: throw missingProperty("foldUniqueId", "foldUniqueId", reader),
                    displayName ?: throw missingProperty("displayName", "displayName", reader),
                    excludeItemIds,
                    includeItemsJson,
                    selected ?: throw missingProperty("selected", "selected", reader),
                    selectedCount ?: throw missingProperty("selectedCount", "selectedCount", reader),
                    totalSelectableCount ?: throw missingProperty("totalSelectableCount", "totalSelectableCount", reader),
                    filters,
                    searchText ?: throw missingProperty("searchText", "searchText", reader),
                    pageType,
                    onlyAutoAccept,
                    steamId,
                    mask0,
                    null
            )
        }
    }

    /**
     * Emits all twelve keys in options order, including the nullable ones; the object itself must
     * not be null, so callers that need null support wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("foldUniqueId")
        foldUniqueIdAdapter.toJson(writer, value_.foldUniqueId)
        writer.name("displayName")
        foldUniqueIdAdapter.toJson(writer, value_.displayName)
        writer.name("excludeItemIds")
        excludeItemIdsAdapter.toJson(writer, value_.excludeItemIds)
        writer.name("includeItemsJson")
        excludeItemIdsAdapter.toJson(writer, value_.includeItemsJson)
        writer.name("selected")
        selectedAdapter.toJson(writer, value_.selected)
        writer.name("selectedCount")
        selectedCountAdapter.toJson(writer, value_.selectedCount)
        writer.name("totalSelectableCount")
        selectedCountAdapter.toJson(writer, value_.totalSelectableCount)
        writer.name("filters")
        filtersAdapter.toJson(writer, value_.filters)
        writer.name("searchText")
        foldUniqueIdAdapter.toJson(writer, value_.searchText)
        writer.name("pageType")
        pageTypeAdapter.toJson(writer, value_.pageType)
        // Written under the same snake_case name that fromJson reads, so a round trip keeps the
        // value.
        writer.name("only_auto_accept")
        selectedAdapter.toJson(writer, value_.onlyAutoAccept)
        writer.name("steamId")
        steamIdAdapter.toJson(writer, value_.steamId)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(87)
            .append("GeneratedJsonAdapter(").append("InventoryFoldDetailActivity.Companion.InventoryFoldItemDetailArgs").append(')')
            .toString()
}
