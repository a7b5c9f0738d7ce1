package com.netease.buff.core.activity.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.market.view.goodsList.GoodsSellingCardView
import helpers.GridLayouts

/** What a grid of cards is laid out for: the screen of [context], and the grid's [name]. */
class GridsHelperConfig(val context: Context?, val name: String)

/**
 * Lays out the sell orders of a goods as a grid of [GoodsSellingCardView] cards: the number of
 * columns and the card width ([gridLayout]), and the cards themselves ([viewCache]).
 */
class GoodsSellingViewGridsHelper(private val config: GridsHelperConfig) : GridsHelper {

    private val context: Context get() = config.context!!

    /** The columns of the grid for the current screen. */
    inner class GridLayout {
        var columns: Int = GridLayouts.columnCount(context, false)
            private set

        /** The width of a card, in pixels: the screen width split in [columns]. */
        fun cardWidth(): Int = context.resources.displayMetrics.widthPixels / columns

        /** Sizes the grid again, after a configuration change. */
        fun update() {
            columns = GridLayouts.columnCount(context, false)
        }
    }

    /** Makes the cards of the grid, each a card wide. */
    inner class ViewCache {
        fun createView(): View {
            val width = gridLayout().cardWidth()
            return GoodsSellingCardView(context, initExpectedWidth = width).also { applyGridSize(it) }
        }
    }

    private val layout by lazy { GridLayout() }

    private val cache by lazy { ViewCache() }

    fun gridLayout(): GridLayout = layout

    fun viewCache(): ViewCache = cache

    private var sample: AssetView? = null

    /** An asset card a card wide that is never shown, to measure the items with before they are shown. */
    fun sampleView(): AssetView = sample ?: AssetView(context, initExpectedWidth = gridLayout().cardWidth()).also { sample = it }

    override fun applyGridSize(view: View) {
        val width = gridLayout().cardWidth()
        val params = view.layoutParams
        if (params == null) {
            view.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else if (params.width != width) {
            params.width = width
            view.layoutParams = params
        }
    }
}
