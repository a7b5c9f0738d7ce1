package com.netease.buff.market.search.filter

import android.content.Context
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.ESportsGroup
import com.netease.buff.market.search.model.ESportsItem

/**
 * A filter page whose state is the picked choices alone. A label is a choice's description
 * (ranges, dates, ...) or else its name, after "category name:" when the choice name is shown.
 */
sealed class ChoicesFilterPageInfo(
    override val id: String,
    override val filterCategoryWrapper: FilterCategoryWrapper
) : FilterPageInfo {

    override val choicesBySectionId: MutableMap<String, MutableSet<Choice>> = mutableMapOf()

    override val choicesByFilterKey: MutableMap<String, MutableSet<Choice>> = mutableMapOf()

    /** Empties the picked choices, keeping the keys. */
    override fun clear() {
        choicesBySectionId.values.forEach { it.clear() }
        choicesByFilterKey.values.forEach { it.clear() }
    }

    override fun getLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> {
        val categoryName = filterCategoryWrapper.filterCategory.name
        val labels = linkedSetOf<String>()
        choicesByFilterKey.values.forEach { choices ->
            choices.forEach { choice ->
                val text = choice.description ?: choice.name
                if (text.isNotBlank()) {
                    labels.add(if (showChoiceName) "$categoryName:$text" else text)
                }
            }
        }
        return labels
    }

    override fun getDisplayLabels(context: Context, showChoiceName: Boolean): LinkedHashSet<String> = getLabels(context, showChoiceName)
}

/** A page of plain choices (text, asset tags, heroes, inventory state, special floats). */
class AssetFilterPageInfo(pageId: String, wrapper: FilterCategoryWrapper) : ChoicesFilterPageInfo(pageId, wrapper)

/** The paint seed page. */
class PaintSeedFilterPageInfo(pageId: String, wrapper: FilterCategoryWrapper) : ChoicesFilterPageInfo(pageId, wrapper)

/** The fade range page ("min_fade", "max_fade"). */
class FadeFilterPageInfo(pageId: String, wrapper: FilterCategoryWrapper) : ChoicesFilterPageInfo(pageId, wrapper)

/**
 * The paint wear range page ("min_paintwear", "max_paintwear"); [minPaintWearRangeMin] to
 * [maxPaintWearRangeMax] are the wears it allows (0 to 1 when unset).
 */
class PaintWearRangeFilterPageInfo(
    pageId: String,
    wrapper: FilterCategoryWrapper,
    val minPaintWearRangeMin: String? = null,
    val maxPaintWearRangeMax: String? = null
) : ChoicesFilterPageInfo(pageId, wrapper)

/**
 * The asset count range page: [default] is the count it starts from and [upperLimit] the highest
 * count. The bounds are sent under the keys of its lower ([minKey]) and upper ([maxKey]) range
 * groups.
 */
class AssetCountRangeFilterPageInfo(
    pageId: String,
    wrapper: FilterCategoryWrapper,
    val default: Int,
    val upperLimit: Int
) : ChoicesFilterPageInfo(pageId, wrapper) {
    val minKey: String = wrapper.config.minFilterKey ?: wrapper.category.groups.getOrNull(0)?.key ?: ""

    val maxKey: String = wrapper.config.maxFilterKey ?: wrapper.category.groups.getOrNull(1)?.key ?: ""

    /** Same as [minKey]. */
    val minChoiceKey: String get() = minKey

    /** Same as [maxKey]. */
    val maxChoiceKey: String get() = maxKey

    /** The lowest count that can be typed in: the count the page starts from ([default]). */
    val lowerLimit: Int get() = default

    /** The picked lower bound, or null. */
    val minText: String? get() = choicesByFilterKey[minKey]?.firstOrNull()?.value

    /** The picked upper bound, or null. */
    val maxText: String? get() = choicesByFilterKey[maxKey]?.firstOrNull()?.value
}

/** The e-sports page: besides the choices, the picked players, tournaments and teams by group. */
class ESportsFilterPageInfo(pageId: String, wrapper: FilterCategoryWrapper) : ChoicesFilterPageInfo(pageId, wrapper) {
    val esportsItems: MutableMap<ESportsGroup, List<ESportsItem>> = mutableMapOf()

    override fun clear() {
        super.clear()
        esportsItems.clear()
    }
}
