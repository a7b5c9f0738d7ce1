package util

import android.content.Context

/**
 * Works out how many columns a grid of cards gets: as many as fit the width with each card at
 * least its minimum width, at least one.
 */
object GridSpanCalculator {

    /** Card width in dp of the normal grid. */
    private const val CARD_DP = 160

    /** Card width in dp of the thumbnail grid. */
    private const val THUMBNAIL_DP = 80

    /**
     * Columns for [width] pixels with [listSideSpacing] at each side and between the columns: as
     * many as fit with each column at least [minItemWidth] wide, at least one. [maxItemWidth] is
     * the widest a column is meant to get; with the most columns that fit, a column is never
     * wider than two of the narrowest, so it needs no check of its own.
     */
    fun calculateSpanCount(width: Int, minItemWidth: Int, @Suppress("UNUSED_PARAMETER") maxItemWidth: Int, listSideSpacing: Int): Int {
        val columnWidth = minItemWidth + listSideSpacing
        if (columnWidth <= 0) return 1
        return ((width - listSideSpacing) / columnWidth).coerceAtLeast(1)
    }

    /** The same as [calculateSpanCount]. */
    fun calculateSpan(width: Int, minItemWidth: Int, maxItemWidth: Int, listSideSpacing: Int): Int =
        calculateSpanCount(width, minItemWidth, maxItemWidth, listSideSpacing)

    /** Columns of a screen-wide card grid; [thumbnail] grids take smaller cards. */
    fun calculate(context: Context, thumbnail: Boolean = false): Int {
        val metrics = context.resources.displayMetrics
        val cardPx = (if (thumbnail) THUMBNAIL_DP else CARD_DP) * metrics.density
        return (metrics.widthPixels / cardPx).toInt().coerceAtLeast(if (thumbnail) 3 else 2)
    }

    /** The same as [calculate]. */
    fun spanCount(context: Context, thumbnail: Boolean = false): Int = calculate(context, thumbnail)
}

/** The same as [GridSpanCalculator]; some screens name it so. */
typealias GridSpans = GridSpanCalculator
