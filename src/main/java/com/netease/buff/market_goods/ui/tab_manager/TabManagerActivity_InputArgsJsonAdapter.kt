/*
 * Converts TabManagerActivity.InputArgs to and from a JSON object with the keys allTabsWithOrder,
 * tabsForShowIds, goodsId and game, delegating each value to a Moshi adapter. fromJson matches
 * each key through the options table and fills a nullable local. All four keys are required and
 * may not be JSON null, and unknown keys are skipped. toJson writes the four keys in the same
 * fixed order and rejects a null value.
 */
package com.netease.buff.market_goods.ui.tab_manager

import com.netease.buff.market_goods.model.Tab
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TabManagerActivity_InputArgsJsonAdapter(moshi: Moshi) : JsonAdapter<TabManagerActivity.InputArgs>() {
    /**
     * The position of each name here is the index that selectName returns, and the when branches
     * in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("allTabsWithOrder", "tabsForShowIds",
            "goodsId", "game")
    private val allTabsWithOrderAdapter: JsonAdapter<List<Tab>> = moshi.adapter(Types.newParameterizedType(List::class.java, Tab::class.java), emptySet(), "allTabsWithOrder")
    private val tabsForShowIdsAdapter: JsonAdapter<Set<Tab.TabSealedId>> = moshi.adapter(Types.newParameterizedType(
            Set::class.java, Tab.TabSealedId::class.java), emptySet(), "tabsForShowIds")
    /**
     * One String adapter reads and writes both goodsId and game.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "goodsId")

    override fun toString(): String = buildString(50) {
            append("GeneratedJsonAdapter(").append("TabManagerActivity.InputArgs").append(')')
        }

    override fun fromJson(reader: JsonReader): TabManagerActivity.InputArgs {
        // Each local stays null until its key is read; if a key repeats, the later value
        // overwrites the earlier one.
        var allTabsWithOrder: List<Tab>? = null
        var tabsForShowIds: Set<Tab.TabSealedId>? = null
        var goodsId: String? = null
        var game: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null here throws at once, instead of being reported later as
                // missing.
                0 -> allTabsWithOrder = allTabsWithOrderAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("allTabsWithOrder", "allTabsWithOrder", reader)
                1 -> tabsForShowIds = tabsForShowIdsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tabsForShowIds", "tabsForShowIds", reader)
                2 -> goodsId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("goodsId", "goodsId", reader)
                3 -> game = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("game", "game", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen in the object raises missingProperty here, after the whole object has
        // been consumed.
        return TabManagerActivity.InputArgs(
                allTabsWithOrder = allTabsWithOrder ?: throw Util.missingProperty("allTabsWithOrder", "allTabsWithOrder", reader),
                tabsForShowIds = tabsForShowIds ?: throw Util.missingProperty("tabsForShowIds", "tabsForShowIds", reader),
                goodsId = goodsId ?: throw Util.missingProperty("goodsId", "goodsId", reader),
                game = game ?: throw Util.missingProperty("game", "game", reader)
                )
    }

    /**
     * A top-level null is refused; callers that need null must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TabManagerActivity.InputArgs?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("allTabsWithOrder")
        allTabsWithOrderAdapter.toJson(writer, value_.allTabsWithOrder)
        writer.name("tabsForShowIds")
        tabsForShowIdsAdapter.toJson(writer, value_.tabsForShowIds)
        writer.name("goodsId")
        stringAdapter.toJson(writer, value_.goodsId)
        writer.name("game")
        stringAdapter.toJson(writer, value_.game)
        writer.endObject()
    }
}
