package com.netease.buff.core.activity.list

import android.content.Context
import com.netease.buff.market.view.goodsList.AssetView
import helpers.GridLayouts

/**
 * Lays out the rows of a list of package deals: each row holds [gridCount] asset cells of
 * [gridSize] pixels across the screen of [context]. The cells come from [viewCache]; [name] tells
 * the lists apart. After a configuration change [onConfigChanged] sizes everything again.
 */
class PackageAssetGridsHelper(private val context: Context, private val name: String) {

    /** How many cells a row has and how wide a cell is, in pixels. */
    data class GridSpec(val count: Int, val size: Int)

    /** Makes the cells of the rows, at the current cell width. */
    inner class ViewCache {
        /** A new cell. */
        fun obtain(): AssetView = AssetView(context, initExpectedWidth = gridSize())
    }

    private var spec: GridSpec = measure()

    private var cache: ViewCache? = null

    /** The cells of a row. */
    fun gridCount(): Int = spec.count

    /** The width of a cell, in pixels. */
    fun gridSize(): Int = spec.size

    /** The cells of a row and their width. */
    fun gridSpec(): GridSpec = spec

    /** The maker of the cells. */
    fun viewCache(): ViewCache = cache ?: ViewCache().also { cache = it }

    /** Sizes the rows again for the current screen. */
    fun onConfigChanged() {
        spec = measure()
        cache = null
    }

    /** Thumbnail-sized cells across the whole width. */
    private fun measure(): GridSpec {
        val count = GridLayouts.columnCount(context, true)
        return GridSpec(count, context.resources.displayMetrics.widthPixels / count)
    }

    override fun toString(): String = "PackageAssetGridsHelper($name, $spec)"
}
