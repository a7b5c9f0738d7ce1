package helpers

import android.content.Context
import kotlin.math.max

/** How many columns the asset grids use on this screen. */
object GridLayouts {

    /** Widest cell, in dp, of the normal grid; a phone gets two columns. */
    private const val CELL_WIDTH_DP = 180

    /** Widest cell, in dp, of the thumbnail grid; a phone gets three columns. */
    private const val THUMBNAIL_CELL_WIDTH_DP = 120

    fun columnCount(context: Context, thumbnailMode: Boolean): Int {
        val metrics = context.resources.displayMetrics
        val widthDp = (metrics.widthPixels / metrics.density).toInt()
        return if (thumbnailMode) max(3, widthDp / THUMBNAIL_CELL_WIDTH_DP) else max(2, widthDp / CELL_WIDTH_DP)
    }
}
