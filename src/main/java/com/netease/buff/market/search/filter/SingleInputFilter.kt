/*
 * Holds one typed value for a filter whose template is the first choice of the category's first
 * group. The value is stored as a one-element set under valueKey in choicesByFilterKey. setValue
 * writes it, getValue reads it, and getDisplayLabels turns a non-blank value into one label.
 */
package com.netease.buff.market.search.filter

import android.content.Context
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.market.search.model.Choice

class SingleInputFilter(
    private val filterId: String,
    override val categoryWrapper: FilterCategoryWrapper,
) : FilterPageInfo {


    override fun getDisplayLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> {
        val result = linkedSetOf<String>()
        if (!getValue().isNullOrBlank()) {
            val filterChoiceName = getFilterChoice().displayName
            val labelText = if (filterChoiceName != null) {
                // displayName is used as a String.format pattern with the value as its argument;
                // showChoiceName does not change the label.
                String.format(filterChoiceName, getValue().toString())
            }
            else {
                getValue().toString()
            }
            result.add(labelText)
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

    override val choicesBySectionId = mutableMapOf<String, MutableSet<Choice>>()
    override val choicesByFilterKey = mutableMapOf<String, MutableSet<Choice>>()

    override val id: String
        get() = filterId

    /**
     * Construction throws NoSuchElementException if the category has no groups, and valueKey's
     * initializer throws if that group has no choices.
     */
    private val filterGroup = categoryWrapper.filterCategory.groups.first()
    val valueKey = getFilterChoice().key ?: filterGroup.key

    val minLimit = categoryWrapper.filterCategoryConfig.minLimit ?: "0"
    val maxLimit = categoryWrapper.filterCategoryConfig.maxLimit ?: "999999999"
    val validationPattern = categoryWrapper.filterCategoryConfig.validationPattern ?: "^(0|[1-9]\\d{0,8})$"

    fun getFilterChoice(): Choice = filterGroup.choices.first()

    fun getDecimalPlaces() = categoryWrapper.filterCategoryConfig.decimalPlaces

    fun getValue(): String? = choicesByFilterKey[valueKey]?.firstOrNull()?.value


    fun setValue(value: String?): Unit {
        val choice = getFilterChoice().copy(value = value)
        // Replaces any earlier value, so the set never holds more than one choice.
        choicesByFilterKey[valueKey] = mutableSetOf(choice)
    }

    companion object
}
