/*
 * Represents a tag filter whose selections live under "extra_tag_ids" in choicesByFilterKey, next
 * to a list of TaggedItem entries. filterValueOf turns a selection into a filter value, expanding
 * the choice whose value equals FilterHelper.getPatchCustomChoice().value into the ids of
 * taggedItems. getDisplayLabels and getLabels build labels from the selected choices, and clear
 * empties both the choice sets and taggedItems.
 */
package com.netease.buff.market.search.filter

import android.content.Context
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.TaggedItem

class TaggedFilter(
    private val filterId: String,
    override val categoryWrapper: FilterCategoryWrapper,
    override val choicesBySectionId: MutableMap<String, MutableSet<Choice>> = mutableMapOf(),
    override val choicesByFilterKey: MutableMap<String, MutableSet<Choice>> = mutableMapOf(),
    val taggedItems: MutableList<TaggedItem> = mutableListOf(),
) : FilterPageInfo {

    override val id: String
        get() = filterId

    override fun filterValueOf(choices: Set<Choice>): String? {
        return choices.takeIf { it.isNotEmpty() }?.let {
            val filterAllKey = FilterHelper.getPatchCustomChoice().value
            // Only the first choice is checked. For the custom choice with items "a" and "b" the
            // result is "a,b", and with no items it is null; any other first choice yields its own
            // value.
            when (it.first().value) {
                filterAllKey -> taggedItems.map { item -> item.id }.joinToString(",").takeIf { value ->
                    value.isNotBlank()
                }
                else -> it.firstOrNull()?.value
            }
        }
    }

    override fun getDisplayLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> {
        val result = linkedSetOf<String>()
        val category = categoryWrapper.filterCategory
        val tagKey = "extra_tag_ids"
        val groups = category.groups
        val groupIds = groups.mapNotNull { it.id }
        val tagChoices = choicesByFilterKey[tagKey]
        tagChoices?.forEach { choice ->
            val choiceValue = choice.value
            // Skips choices with a null value, choices whose value matches a group id, and titles
            // that are blank after falling back from displayName to name.
            if (choiceValue != null && !groupIds.contains(choiceValue)) {
                val title = choice.displayName ?: choice.name
                if (!title.isBlank()) {
                    // With showChoiceName the title is prefixed by the category name and a colon,
                    // giving "<category>:<title>".
                    val labelText = if (showChoiceName) {
                        val groupTitle = category.name
                        "$groupTitle:$title"
                    } else {
                        title
                    }
                    result.add(labelText)
                }
            }
        }
        return result
    }

    // Like getDisplayLabels without the category prefix, skipping the "all" choice
    override fun getLabels(context: Context): LinkedHashSet<String> {
        val result = linkedSetOf<String>()
        val tagKey = "extra_tag_ids"
        val groupIds = categoryWrapper.filterCategory.groups.mapNotNull { it.id }
        val tagChoices = choicesByFilterKey[tagKey]
        tagChoices?.forEach { choice ->
            val choiceValue = choice.value
            if (choiceValue != null && choiceValue != FilterHelper.getPatchCustomChoice().value && !groupIds.contains(choiceValue)) {
                val title = choice.displayName ?: choice.name
                if (!title.isBlank()) {
                    result.add(title)
                }
            }
        }
        return result
    }

    override fun clear() {
        for (entry in choicesBySectionId.entries) {
            entry.value.clear()
        }
        for (entry in choicesByFilterKey.entries) {
            entry.value.clear()
        }
        taggedItems.clear()
    }

}
