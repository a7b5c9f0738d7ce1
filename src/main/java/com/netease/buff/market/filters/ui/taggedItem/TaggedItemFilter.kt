/*
 * Converts search filter categories into tagged-item filters for the drop-down views: one filter
 * per category, in input order, keeping the category's key and name.
 */
package com.netease.buff.market.filters.ui.taggedItem

import com.netease.buff.market.search.model.FilterCategory

data class TaggedItemFilter(val key: String, val name: String, val choices: List<Choice>) {
    companion object {
        fun fromCategories(filterCategoryList: List<FilterCategory>): List<TaggedItemFilter> {
            return filterCategoryList.map {
                val key = it.key
                val name = it.name

                // The choices of all groups of a category are flattened into one list
                val choices = it.groups.fold(mutableListOf<Choice>()) { acc, filterGroup ->
                    acc.addAll(filterGroup.choices.map {
                        // A null value becomes an empty string. A choice of type ALL is flagged as
                        // the default, which drives the drop-down's label and highlight rules.
                        Choice(
                            it.value ?: "",
                            it.name,
                            it.choiceType == com.netease.buff.market.search.model.Choice.Type.ALL
                        )
                    })
                    acc
                }

                TaggedItemFilter(key, name, choices)
            }
        }
    }

    data class Choice(val value: String, val name: String, val isDefault: Boolean)
}
