package com.netease.buff.market.filters.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.search.filter.FilterChoiceListener
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.filters.ui.assetCount.AssetCountRangeView
import com.netease.buff.market.filters.ui.configuration.ConfigurationView
import com.netease.buff.market.filters.ui.esports.ESportsFilterView
import com.netease.buff.market.filters.ui.price.PriceRangeTrendsView
import com.netease.buff.market.filters.ui.singleInput.SingleDoubleInputFilterView
import com.netease.buff.market.filters.ui.singleInput.SingleIntInputFilterView
import com.netease.buff.market.filters.ui.sticker.StickerFilterView
import com.netease.buff.market.filters.ui.text.TextChoicesView
import com.netease.buff.market.filters.ui.time.TimeRangeView
import com.netease.buff.market.search.filter.AssetCountRangeFilterPageInfo
import com.netease.buff.market.search.filter.ConfigurationFilterPageInfo
import com.netease.buff.market.search.filter.ESportsFilterPageInfo
import com.netease.buff.market.search.filter.FilterSection
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.filter.FilterPageInfo
import com.netease.buff.market.search.filter.PriceRangeFilter
import com.netease.buff.market.search.filter.SingleInputFilter
import com.netease.buff.market.search.filter.TimeRangeFilter

/**
 * The right-hand panel of the filter page: it shows the page of one filter category at a time,
 * with the view that edits that kind of filter (text choices, price and count ranges, an input,
 * dates, saved configurations, stickers or e-sports items). Picks are reported to the listener.
 */
class FilterChoicesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Replaces the shown page with the one of [filterPageInfo]; the view is picked by the type
     * of its category's config. Categories of a kind without a view of its own show their groups
     * as text choices.
     */
    fun showConfig(
        activity: BuffActivity,
        gameId: String,
        filterPageInfo: FilterPageInfo,
        listener: FilterChoiceListener,
        filterHelper: FilterHelper
    ) {
        removeAllViews()
        val wrapper = filterPageInfo.filterCategoryWrapper
        val category = wrapper.filterCategory
        val config = wrapper.filterCategoryConfig
        val contentWidth = width - paddingStart - paddingEnd
        val contentHeight = height - paddingTop - paddingBottom

        val view: View = when {
            filterPageInfo is ConfigurationFilterPageInfo -> ConfigurationView(context).also {
                it.bind(filterHelper, filterPageInfo, listener, contentWidth)
            }
            filterPageInfo is AssetCountRangeFilterPageInfo -> AssetCountRangeView(context).also {
                it.bind(activity, category, listener, filterPageInfo)
            }
            filterPageInfo is TimeRangeFilter -> TimeRangeView(context).also {
                it.bind(category, listener, filterPageInfo)
            }
            filterPageInfo is SingleInputFilter -> {
                val inputView = if (filterPageInfo.getDecimalPlaces() > 0) {
                    SingleDoubleInputFilterView(context)
                } else {
                    SingleIntInputFilterView(context)
                }
                inputView.also { it.bindFilter(activity, filterPageInfo, listener) }
            }
            filterPageInfo is PriceRangeFilter -> PriceRangeTrendsView(context).also {
                it.bind(
                    wrapper, listener, filterPageInfo,
                    config.minFilterKey ?: "min_price", config.maxFilterKey ?: "max_price",
                    contentWidth, contentHeight
                )
            }
            filterPageInfo is FilterSection -> StickerFilterView(context).also {
                it.bindFilter(gameId, category, listener, filterPageInfo, contentWidth, contentHeight)
            }
            filterPageInfo is ESportsFilterPageInfo -> ESportsFilterView(context).also {
                it.bindFilter(gameId, listener, filterPageInfo)
            }
            else -> TextChoicesView(context).also {
                it.bindCategory(wrapper, listener, filterPageInfo, contentWidth, contentHeight)
            }
        }
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
