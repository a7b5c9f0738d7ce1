package com.netease.buff.core.activity.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ui2.ViewPool
import com.netease.buff.market.view.goodsList.AssetView
import helpers.GridLayouts

/**
 * Lays out a grid of [AssetView] cards across the screen of [context]: how many columns
 * ([gridCount]) and how wide a cell is ([gridWidth]), a pool of cards of that width, and a
 * sample card to measure texts with before the items are shown. [name] tells the grids apart
 * (home, backpack, inventory, a zone's style ...). After a configuration change (rotation,
 * window resize) [onConfigChanged] sizes everything again.
 */
class AssetGridsHelper(private val context: Context, private val name: String?) : GridsHelper {

    /** The number of columns. */
    var gridCount: Int = GridLayouts.columnCount(context, false)
        private set

    /** The width of a cell, in pixels. */
    var gridWidth: Int = AssetView.getExpectedWidth(context)
        private set

    private var pool: ViewPool? = null

    private var sample: AssetView? = null

    /** The pool the grid takes its cards from; cards are [gridWidth] wide. */
    fun viewPool(): ViewPool = pool ?: createPool().also { pool = it }

    /** A card of the grid's width that is never shown, to measure texts and tags with. */
    fun sampleView(): AssetView =
        sample ?: AssetView(context, initExpectedWidth = gridWidth).also { sample = it }

    /** Sizes the grid again for the current screen; later cards and the sample get the new width. */
    fun onConfigChanged() {
        gridCount = GridLayouts.columnCount(context, false)
        gridWidth = AssetView.getExpectedWidth(context)
        pool = null
        sample?.updateExpectedWidth(gridWidth)
    }

    override fun applyGridSize(view: View) {
        (view as? AssetView)?.updateExpectedWidth(gridWidth)
        val params = view.layoutParams
        if (params != null && params.width != gridWidth) {
            params.width = gridWidth
            view.layoutParams = params
        } else if (params == null) {
            view.layoutParams = ViewGroup.LayoutParams(gridWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun createPool(): ViewPool {
        val width = gridWidth
        val height = AssetView.getExpectedHeight(context, givenWidth = width)
        return ViewPool(ViewPool.calculateLimit(context, width, height), name ?: "assets") {
            AssetView(context, initExpectedWidth = width).also { applyGridSize(it) }
        }
    }
}
