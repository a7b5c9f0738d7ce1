package ui

import android.content.Context
import helpers.GridLayouts

/** Columns of a grid of goods cards. */
object GridSpanHelper {

    /** The columns that fit the screen of [context]: thumbnails when [thumbnailMode], else full cards. */
    fun calculate(context: Context, thumbnailMode: Boolean): Int = GridLayouts.columnCount(context, thumbnailMode)
}
