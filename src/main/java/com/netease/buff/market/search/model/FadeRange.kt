package com.netease.buff.market.search.model

import android.content.Context
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.R
import com.netease.buff.market.model.MarketGoods

/**
 * A fade range picked in the market filter bar, in whole percent: [min] to [max], inside the
 * goods' bounds [configMin] to [configMax]. [isCustom] marks a range typed by the user rather
 * than one of the goods' preset ranges.
 */
data class FadeRange(
    val min: Int,
    val max: Int,
    val configMin: Int,
    val configMax: Int,
    val isCustom: Boolean
) {
    /** The range covers the goods' whole bounds, so it filters nothing. */
    val isAll: Boolean get() = min <= configMin && max >= configMax

    /** For example "80 - 95". */
    val displayText: String get() = "${format(min)} - ${format(max)}"

    /**
     * The fade filter of one goods: its bounds ([min] to [max]) and its preset [ranges].
     */
    data class Config(val min: Int, val max: Int, val ranges: List<IntRange>) {
        companion object {
            /**
             * The goods' fade config, from its "fade_choices" pairs such as ["80", "90"]; null
             * when the goods has no fade or no valid pair.
             */
            fun fromGoods(goods: MarketGoods): Config? {
                if (goods.isFade != true) {
                    return null
                }
                val ranges = goods.fadeChoices.orEmpty().mapNotNull { pair ->
                    val first = pair.getOrNull(0)?.let { parse(it) }?.toInt()
                    val last = pair.getOrNull(1)?.let { parse(it) }?.toInt()
                    if (first != null && last != null && first <= last) first..last else null
                }
                if (ranges.isEmpty()) {
                    return null
                }
                return Config(ranges.minOf { it.first }, ranges.maxOf { it.last }, ranges)
            }
        }
    }

    companion object {
        private const val CATEGORY_KEY = "fade"
        private const val MIN_KEY = "min_fade"
        private const val MAX_KEY = "max_fade"

        /** The fade value of a filter or an input, or null when [text] is blank or no number. */
        fun parse(text: String?): Double? = text?.trim()?.toDoubleOrNull()

        /** A fade value without needless decimals: 85.0 gives "85", 85.5 gives "85.5". */
        fun format(value: Number): String {
            val d = value.toDouble()
            return if (d == Math.floor(d)) d.toLong().toString() else d.toString()
        }

        /**
         * The filter choices of the range [min] to [max] against the bounds: a side at its bound
         * is left out, so a range over the whole bounds gives no choice.
         */
        fun toChoices(min: Int, max: Int, configMin: Int, configMax: Int): Map<String, MutableSet<Choice>> {
            val result = LinkedHashMap<String, MutableSet<Choice>>()
            val hasMin = min > configMin
            val hasMax = max < configMax
            if (hasMin && hasMax) {
                result[MIN_KEY] = mutableSetOf(Choice("${format(min)}-${format(max)}", min.toString()))
                result[MAX_KEY] = mutableSetOf(Choice("", max.toString()))
            } else if (hasMin) {
                result[MIN_KEY] = mutableSetOf(Choice("≥ ${format(min)}", min.toString()))
            } else if (hasMax) {
                result[MAX_KEY] = mutableSetOf(Choice("≤ ${format(max)}", max.toString()))
            }
            return result
        }

        /**
         * The "fade" filter of the filter bar: a lower and an upper bound inside [config]'s
         * bounds. [hasFilterInFilterBar] shows the picked range on the bar.
         */
        fun createFilter(app: Context, config: Config, hasFilterInFilterBar: Boolean): FilterCategoryWrapper {
            val groups = mutableListOf(
                FilterGroup(key = MIN_KEY, choices = mutableListOf(Choice("", null))),
                FilterGroup(key = MAX_KEY, choices = mutableListOf(Choice("", null)))
            )
            val category = FilterCategory(groups, app.getString(R.string.market_fade_filter_range_outline), CATEGORY_KEY)
            return FilterCategoryWrapper(category, FilterCategoryConfig(
                filterType = FilterCategoryConfig.Type.FADE,
                minLimit = config.min.toString(),
                maxLimit = config.max.toString(),
                hasFilterInFilterBar = hasFilterInFilterBar
            ))
        }
    }
}
