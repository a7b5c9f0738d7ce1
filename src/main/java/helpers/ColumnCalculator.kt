package helpers

import android.content.res.Resources

/**
 * Works out how many columns of small cells (hero portraits) fit a width.
 */
object ColumnCalculator {

    /** The narrowest a cell gets, in dp. */
    private const val MIN_CELL_DP = 64

    /**
     * Columns for [width] pixels with [padding] at both edges, [margin] around each cell and
     * [spacing] between cells: as many as fit with each cell at least [MIN_CELL_DP] wide, at
     * least one.
     */
    fun calculateColumnCount(width: Int, padding: Int, margin: Int, spacing: Int): Int {
        val cell = (MIN_CELL_DP * Resources.getSystem().displayMetrics.density).toInt() + margin * 2
        val available = width - padding * 2 + spacing
        return (available / (cell + spacing)).coerceAtLeast(1)
    }
}
