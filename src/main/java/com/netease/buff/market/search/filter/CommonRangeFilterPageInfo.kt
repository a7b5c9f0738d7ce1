package com.netease.buff.market.search.filter

import android.content.Context
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.R
import com.netease.buff.market.search.model.FilterCategoryConfig

/**
 * A range page of two typed-in bounds (a price or, for rent, a rent range). [defaultMinPrice] and
 * [defaultMaxPrice] are the bounds it starts from (the config's `common_range`). The bounds are
 * sent under the keys of its lower ([minKey]) and upper ([maxKey]) range groups.
 */
class CommonRangeFilterPageInfo(
    pageId: String,
    wrapper: FilterCategoryWrapper,
    val defaultMinPrice: String? = null,
    val defaultMaxPrice: String? = null
) : ChoicesFilterPageInfo(pageId, wrapper) {

    val minKey: String = wrapper.config.minFilterKey ?: wrapper.category.groups.getOrNull(0)?.key ?: ""

    val maxKey: String = wrapper.config.maxFilterKey ?: wrapper.category.groups.getOrNull(1)?.key ?: ""

    /** How the bounds are described: as prices, or as rent when the config's format is rent. */
    val rangeType: RangeType =
        if (wrapper.config.rangeFormatMode == FilterCategoryConfig.Mode.RENT) RangeType.RENT else RangeType.PRICE

    /** The kind of a range, which names its bounds in the filter summary. */
    enum class RangeType {
        PRICE,
        RENT;

        /** "at least [value]", after the range's title when [withTitle] is set. */
        fun minDescription(context: Context, withTitle: Boolean, value: String): String = context.getString(
            if (withTitle) R.string.search_filter_price_range_with_min_price else R.string.search_filter_price_range_with_min_price_without_title,
            value
        )

        /** "at most [value]", after the range's title when [withTitle] is set. */
        fun maxDescription(context: Context, withTitle: Boolean, value: String): String = context.getString(
            if (withTitle) R.string.search_filter_price_range_with_max_price else R.string.search_filter_price_range_with_max_price_without_title,
            value
        )
    }
}
