/*
 * Holds a time range filter whose start and end choices are stored under the "start_time" and
 * "end_time" keys. It formats them into a single summary label. When either end is missing, it
 * returns an empty set.
 */
package com.netease.buff.market.search.filter

import android.content.Context
import appcontext.AppContextHolder
import com.netease.buff.market.search.model.Choice
import app.market.filterconfig.FilterCategoryWrapper
import resources.ResourceIds2

class TimeRangeFilter(
    override val id: String,
    override val filterCategoryWrapper: FilterCategoryWrapper,
    override val choicesBySectionId: MutableMap<String, MutableSet<Choice>> = mutableMapOf(),
    override val choicesByFilterKey: MutableMap<String, MutableSet<Choice>> = mutableMapOf()
) : FilterPageInfo {

    /**
     * The sets are emptied but the keys stay, so a later getLabels finds no names and returns
     * nothing.
     */
    override fun clear() {
        choicesBySectionId.forEach {
            it.value.clear()
        }
        choicesByFilterKey.forEach {
            it.value.clear()
        }
    }

    /**
     * Display chips always use the labeled format.
     */
    override fun getDisplayLabels(context: Context): LinkedHashSet<String> {
        return getLabels(context, true)
    }

    override fun getLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> {
        val summaries = linkedSetOf<String>()
        val startTime = choicesByFilterKey["start_time"]?.firstOrNull()?.name
        val endTime = choicesByFilterKey["end_time"]?.firstOrNull()?.name
        // A range with only one end yields no label at all. The first choice's name is used for
        // each end.
        if (startTime != null && endTime != null) {
            summaries.add(if (showChoiceName) {
                AppContextHolder.appContext().getString(ResourceIds2.filter_time_range_labeled, startTime, endTime)
            } else {
                AppContextHolder.appContext().getString(ResourceIds2.filter_time_range, startTime, endTime)
            })
        }
        return summaries
    }
}
