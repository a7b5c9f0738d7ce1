/*
 * Keeps one sticker-style filter section's selections and turns them into chip labels and a single
 * filter value. Choices are grouped in two maps, one by section id and one by filter key, and sit
 * alongside a map of tagged items keyed by slot. The label methods read the "extra_tag_ids" and
 * "wearless_sticker" entries. filterValueOf reads the tagged items when the custom sticker choice
 * is selected. clear resets all of this state together.
 */
package com.netease.buff.market.search.filter

import android.content.Context
import appcontext.AppContextHolder
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.TaggedItem
import app.market.filterconfig.FilterCategoryWrapper
import resources.ResourceIds2

/**
 * The taggedItemsPositionFixed flag decides whether the slot keys of taggedItems appear in the
 * filter value.
 */
class FilterSection(
    override val id: String,
    override val filterCategoryWrapper: FilterCategoryWrapper,
    override val choicesBySectionId: MutableMap<String, MutableSet<Choice>> = mutableMapOf(),
    override val choicesByFilterKey: MutableMap<String, MutableSet<Choice>> = mutableMapOf(),
    val taggedItems: MutableMap<Int, TaggedItem?> = mutableMapOf(),
    var taggedItemsPositionFixed: Boolean = false,
    val addCategoryTag: Boolean = false
) : FilterPageInfo {

    /**
     * The choice sets are emptied in place, so the map keys stay and callers keep their references
     * to the sets. The tagged items are dropped and the position flag is reset.
     */
    override fun clear() {
        choicesBySectionId.forEach {
            it.value.clear()
        }
        choicesByFilterKey.forEach {
            it.value.clear()
        }
        taggedItems.clear()
        taggedItemsPositionFixed = false
    }

    override fun getLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> {
        val categoryName = filterCategoryWrapper.filterCategory.name
        val groupNames = filterCategoryWrapper.filterCategory.groups.mapNotNull { it.key }
        // When any wearless choice is selected, every extra tag label gets the filter_only suffix.
        val hasWearLess = choicesByFilterKey["wearless_sticker"]?.isNotEmpty() == true
        val extraTagIds = choicesByFilterKey["extra_tag_ids"]
        val workingSet = mutableSetOf<String>()
        extraTagIds?.forEach {
            val name = it.value
            // Values that match a group key of the category are skipped, so group headers never
            // appear as labels.
            if (name != null && name !in groupNames) {
                val choiceName = it.displayName ?: it.name
                if (!choiceName.isBlank()) {
                    val suffix = if (hasWearLess) AppContextHolder.appContext().getString(ResourceIds2.filter_only) else ""
                    val label = if (showChoiceName) {
                        categoryName + ":" + choiceName + suffix
                    } else {
                        choiceName + suffix
                    }
                    workingSet.add(label)
                }
            }
        }
        // workingSet is insertion ordered, so labels keep their choice order, and identical labels
        // collapse into one.
        return linkedSetOf<String>().also { it.addAll(workingSet) }
    }


    override fun getDisplayLabels(context: Context): LinkedHashSet<String> {
        val groupNames = filterCategoryWrapper.filterCategory.groups.mapNotNull { it.key }
        val extraTagIds = choicesByFilterKey["extra_tag_ids"]
        val workingSet = mutableSetOf<String>()
        extraTagIds?.forEach {
            val name = it.value
            // Unlike getLabels, this also hides the custom sticker choice itself, because its
            // items are summarized elsewhere.
            if (name != null && name != FilterHelper.getStickerCustomChoice().value) {
                if (name !in groupNames) {
                    val label = it.displayName ?: it.name
                    if (label.isNotBlank()) {
                        workingSet.add(label)
                    }
                }
            }
        }

        // Add wearless sticker choices
        choicesByFilterKey["wearless_sticker"]?.forEach {
            // Wearless choices are listed by name after the extra tags, with no blank check.
            val name = it.displayName ?: it.name
            workingSet.add(name)
        }
        return linkedSetOf<String>().also { it.addAll(workingSet) }
    }

    /**
     * Only the first choice of the set decides the result.
     */
    override fun filterValueOf(choices: Set<Choice>): String? {
        var s: String? = null
        if (choices.isNotEmpty()) {
            val first = choices.first()
            val key = first.value
            if (key == FilterHelper.getStickerCustomChoice().value) {
                // The tagged-item choice is summarized by the tagged item ids, with their slots when positions are fixed
                val tagged = if (taggedItemsPositionFixed) {
                    // The value follows the map's iteration order. With {0: id a1, 2: null, 3: id
                    // b2} and fixed positions, this gives "slot_0_a1,slot_3_b2". Without fixed
                    // positions it gives "a1,b2".
                    taggedItems.mapNotNull { (k, v) ->
                        v?.let { "slot_${k}_${it.id}" }
                    }.joinToString(",") { it }.takeIf { it.isNotBlank() }
                } else {
                    taggedItems.values.mapNotNull { item ->
                        item?.id
                    }.joinToString(",") { it }.takeIf { it.isNotBlank() }
                }
                // If no tagged item has a value, the result stays null and no plain value is used
                // as a fallback.
                if (tagged != null) {
                    s = tagged
                }
            } else {
                s = choices.firstOrNull()?.value
            }
        }
        return s
    }

    companion object
}
