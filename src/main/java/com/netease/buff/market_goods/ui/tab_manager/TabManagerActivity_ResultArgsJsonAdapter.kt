/*
 * Converts TabManagerActivity.ResultArgs to and from a JSON object with the keys allTabsWithOrder
 * and targetTabId. allTabsWithOrder must be present and non-null. targetTabId is optional, so an
 * absent key and a JSON null both produce a null value. Unknown keys are skipped, and toJson
 * writes both keys in a fixed order.
 */
package com.netease.buff.market_goods.ui.tab_manager

import com.netease.buff.market_goods.model.Tab
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TabManagerActivity_ResultArgsJsonAdapter(moshi: Moshi) : JsonAdapter<TabManagerActivity.ResultArgs>() {
    private val options: JsonReader.Options = JsonReader.Options.of("allTabsWithOrder", "targetTabId")
    private val allTabsWithOrderAdapter: JsonAdapter<List<Tab>> = moshi.adapter(Types.newParameterizedType(List::class.java, Tab::class.java), emptySet(), "allTabsWithOrder")
    /**
     * Using the boxed Integer type lets this adapter read and write null, unlike the primitive int
     * adapter.
     */
    private val targetTabIdAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "targetTabId")

    override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("TabManagerActivity.ResultArgs").append(')')
        }

    override fun fromJson(reader: JsonReader): TabManagerActivity.ResultArgs {
        var allTabsWithOrder: List<Tab>? = null
        var targetTabId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> allTabsWithOrder = allTabsWithOrderAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("allTabsWithOrder", "allTabsWithOrder", reader)
                // There is no null check here, unlike the other field, because targetTabId is
                // nullable.
                1 -> targetTabId = targetTabIdAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only allTabsWithOrder can raise missingProperty; a missing targetTabId stays null.
        return TabManagerActivity.ResultArgs(
                allTabsWithOrder = allTabsWithOrder ?: throw Util.missingProperty("allTabsWithOrder", "allTabsWithOrder", reader),
                targetTabId = targetTabId)
    }

    override fun toJson(writer: JsonWriter, value_: TabManagerActivity.ResultArgs?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("allTabsWithOrder")
        allTabsWithOrderAdapter.toJson(writer, value_.allTabsWithOrder)
        writer.name("targetTabId")
        // A null targetTabId is handed to the boxed Int adapter unchanged.
        targetTabIdAdapter.toJson(writer, value_.targetTabId)
        writer.endObject()
    }
}
