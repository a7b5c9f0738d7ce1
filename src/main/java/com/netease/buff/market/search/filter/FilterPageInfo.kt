package com.netease.buff.market.search.filter

import android.content.Context
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterGroup

/**
 * The state of one filter page: its category and the choices picked in it, by section and by the
 * filter key sent to the server.
 *
 * Pages name their category [categoryWrapper] or [filterCategoryWrapper] and their label methods
 * with or without the `showChoiceName` flag; each name falls back to the other, so a page
 * overrides one of each pair.
 */
sealed interface FilterPageInfo {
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

    /**
     * One label a section: the section's group title and its picked choices' names, joined with
     * "/" (for example "Hero:Axe/Lina"); without the title when [showChoiceName] is false.
     */
    fun sectionDisplayNames(context: Context, showChoiceName: Boolean): LinkedHashSet<String> {
        val groups = filterCategoryWrapper.filterCategory.groups
        val labels = linkedSetOf<String>()
        choicesBySectionId.forEach { (sectionId, choices) ->
            val names = choices.map { it.name }.filter { it.isNotBlank() }
            if (names.isNotEmpty()) {
                val title = groups.firstOrNull { it.id == sectionId }?.display
                val text = names.joinToString("/")
                labels.add(if (showChoiceName && !title.isNullOrBlank()) "$title:$text" else text)
            }
        }
        return labels
    }

    /** The labels of the picked choices that the filter page's tab shows. */
    fun selectedTexts(context: Context): List<String> = getDisplayLabels(context).toList()

    /** The same, with or without the choice names ([showChoiceName]). */
    fun selectedTexts(context: Context, showChoiceName: Boolean): List<String> =
        getDisplayLabels(context, showChoiceName).toList()

    /** One label a section, titled with its group: see [sectionDisplayNames]. */
    fun groupedSelectedTexts(context: Context): List<String> = sectionDisplayNames(context, true).toList()

    /** The picked choices by tag (filter key); same as [choicesByFilterKey]. */
    val choicesByTag: MutableMap<String, MutableSet<Choice>> get() = choicesByFilterKey

    /** The picked choices by group (section) id; same as [choicesBySectionId]. */
    val choicesByGroupId: MutableMap<String, MutableSet<Choice>> get() = choicesBySectionId

    /** Picks each of [choices] of [group]. */
    fun addChoices(choices: Set<Choice>, group: FilterGroup) {
        choices.toList().forEach { addChoice(it, group) }
    }

    /** Unpicks each of [choices] of [group]. */
    fun removeChoices(choices: Set<Choice>, group: FilterGroup) {
        choices.toList().forEach { removeChoice(it, group) }
    }

    /** The picked choices by filter key; same as [choicesByFilterKey]. */
    val selections: Map<String, Set<Choice>> get() = choicesByFilterKey

    /** Picks [choice] of [group], under its filter key (the group's unless the choice has one) and the group's section. */
    fun addChoice(choice: Choice, group: FilterGroup) {
        choicesByFilterKey.getOrPut(choice.filterKey ?: group.key) { mutableSetOf() }.add(choice)
        choicesBySectionId.getOrPut(group.sectionId) { mutableSetOf() }.add(choice)
    }

    /** Unpicks [choice] of [group]. */
    fun removeChoice(choice: Choice, group: FilterGroup) {
        choicesByFilterKey[choice.filterKey ?: group.key]?.remove(choice)
        choicesBySectionId[group.sectionId]?.remove(choice)
    }

    /** The value sent for [choices]: their values joined with commas, or null when none. */
    fun filterValueOf(choices: Set<Choice>): String? =
        choices.mapNotNull { it.value }.takeIf { it.isNotEmpty() }?.joinToString(",")
}
