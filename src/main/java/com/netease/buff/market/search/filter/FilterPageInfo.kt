package com.netease.buff.market.search.filter

import android.content.Context
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.market.search.model.Choice

/**
 * The state of one filter page: its category and the choices picked in it, by section and by the
 * filter key sent to the server.
 *
 * Pages name their category [categoryWrapper] or [filterCategoryWrapper] and their label methods
 * with or without the `showChoiceName` flag; each name falls back to the other, so a page
 * overrides one of each pair.
 */
interface FilterPageInfo {
    val id: String

    val choicesBySectionId: MutableMap<String, MutableSet<Choice>>

    val choicesByFilterKey: MutableMap<String, MutableSet<Choice>>

    val categoryWrapper: FilterCategoryWrapper get() = filterCategoryWrapper

    val filterCategoryWrapper: FilterCategoryWrapper get() = categoryWrapper

    /** Same as [filterCategoryWrapper]. */
    val wrapper: FilterCategoryWrapper get() = filterCategoryWrapper

    /** Removes every picked choice. */
    fun clear()

    /** The labels of the picked choices. */
    fun getLabels(context: Context): LinkedHashSet<String> = getLabels(context, true)

    fun getLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> = getLabels(context)

    /** The labels shown in the filter bar. */
    fun getDisplayLabels(context: Context): LinkedHashSet<String> = getDisplayLabels(context, true)

    fun getDisplayLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> = getDisplayLabels(context)

    /** The value sent for [choices]: their values joined with commas, or null when none. */
    fun filterValueOf(choices: Set<Choice>): String? =
        choices.mapNotNull { it.value }.takeIf { it.isNotEmpty() }?.joinToString(",")
}
