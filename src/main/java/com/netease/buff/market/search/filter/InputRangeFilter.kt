/*
 * Holds a numeric min/max range filter. Each bound is stored in choicesByFilterKey as a one-choice
 * set, copied from the template choice of the RANGE_MIN or RANGE_MAX group. Construction finds
 * both groups and takes their keys, limits and validation pattern from the category config.
 * setMinValue and setMaxValue write the bounds, and getDisplayLabels turns the non-blank ones into
 * one label through displayNameContract.
 */
package com.netease.buff.market.search.filter

import android.content.Context
import app.filter.DisplayNameContract
import app.filter.InputErrorHintContract
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterGroup

class InputRangeFilter(

    private val filterId: String,
    override val categoryWrapper: FilterCategoryWrapper,
    val displayNameContract: DisplayNameContract,
    private val displayInputErrorHintContract: InputErrorHintContract,

    ) : FilterPageInfo {


    override val choicesBySectionId = mutableMapOf<String, MutableSet<Choice>>()

    override val choicesByFilterKey = mutableMapOf<String, MutableSet<Choice>>()

    override val id: String
        get() = filterId

    /**
     * Construction fails with IllegalArgumentException when no RANGE_MIN group exists; only the
     * first matching group is used.
     */
    private val minGroup: FilterGroup = categoryWrapper.filterCategory.groups.firstOrNull {
        it.groupType == FilterGroup.Type.RANGE_MIN
    } ?: throw IllegalArgumentException("check filter config's type which id is $id")
    private val maxGroup: FilterGroup = categoryWrapper.filterCategory.groups.firstOrNull {
        it.groupType == FilterGroup.Type.RANGE_MAX
    } ?: throw IllegalArgumentException("check filter config's type which id is $id")

    fun getMinChoice(): Choice = minGroup.choices.first()
    fun getMaxChoice(): Choice = maxGroup.choices.first()

    /**
     * Falls back to the group key when the template choice has no key; getMinChoice throws here if
     * the group has no choices.
     */
    val minKey = getMinChoice().key ?: minGroup.key
    val maxKey = getMaxChoice().key ?: maxGroup.key

    val minLimit = categoryWrapper.filterCategoryConfig.minLimit ?: "0"
    val maxLimit = categoryWrapper.filterCategoryConfig.maxLimit ?: "999999999"
    /**
     * The default pattern accepts 0 or an integer of one to nine digits without a leading zero, so
     * "999999999" passes while "007" and "1000000000" fail.
     */
    val validationPattern = categoryWrapper.filterCategoryConfig.validationPattern ?: "^(0|[1-9]\\d{0,8})$"

    val inputErrorHintContract: InputErrorHintContract get() = displayInputErrorHintContract


    /**
     * Returns null both before any bound is set and after clear, which leaves an empty set under
     * the key.
     */
    fun getMinValue(): String? = choicesByFilterKey[minKey]?.firstOrNull()?.value

    fun getMaxValue(): String? = choicesByFilterKey[maxKey]?.firstOrNull()?.value


    fun getDecimalPlaces() = categoryWrapper.filterCategoryConfig.decimalPlaces

    fun setMinValue(value: String?): Unit {
        val choice = getMinChoice().copy(value = value)
        // Replaces rather than adds, so the set holds at most one bound; a null value is still
        // stored as a choice.
        choicesByFilterKey[minKey] = mutableSetOf(choice)
    }

    fun setMaxValue(value: String?): Unit {
        val choice = getMaxChoice().copy(value = value)
        choicesByFilterKey[maxKey] = mutableSetOf(choice)
    }


    /**
     * Blank bounds count as unset: min "10" with max "" gives only the formatMin label, two bounds
     * give only formatRange, and no bounds give an empty set.
     */
    override fun getDisplayLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> {
        val result = linkedSetOf<String>()
        if (!getMinValue().isNullOrBlank() && getMaxValue().isNullOrBlank()) {
            result.add(displayNameContract.formatMin(context, showChoiceName, getMinValue()!!))
        }
        if (getMinValue().isNullOrBlank() && !getMaxValue().isNullOrBlank()) {
            result.add(displayNameContract.formatMax(context, showChoiceName, getMaxValue()!!))
        }
        if (!getMinValue().isNullOrBlank() && !getMaxValue().isNullOrBlank()) {
            result.add(displayNameContract.formatRange(context, showChoiceName, getMinValue()!!, getMaxValue()!!))
        }
        return result
    }

    override fun getLabels(context: Context): LinkedHashSet<String> {
        return getDisplayLabels(context, true)
    }

    override fun clear() {
        for (entry in choicesBySectionId.entries) {
            entry.value.clear()
        }
        for (entry in choicesByFilterKey.entries) {
            entry.value.clear()
        }
    }

    companion object
}
