package app.ui2

import android.content.Context
import android.view.View
import com.netease.buff.market.view.goodsList.AssetView
import util.GridSpanCalculator

/**
 * Hands out the card views of a grid, built with [factory]. [limit] is how many of them one screen
 * shows at once; [name] tells pools apart in logs.
 */
class ViewPool(val limit: Int, val name: String, private val factory: () -> View) {

    /** A new card view. */
    fun acquire(): View = factory()

    /** The same as [acquire]. */
    fun obtain(): View = acquire()

    /** The same as [acquire]. */
    fun obtainView(): View = acquire()

    companion object {

        /** How many cards of [width] x [height] pixels one screen shows, plus a row above and below. */
        fun calculateLimit(context: Context, width: Int, height: Int): Int {
            val metrics = context.resources.displayMetrics
            val columns = (metrics.widthPixels / width.coerceAtLeast(1)).coerceAtLeast(1)
            val rows = metrics.heightPixels / height.coerceAtLeast(1) + 2
            return columns * rows
        }

        /** A pool of goods cards sized for the screen-wide grid of [context]. */
        fun create(context: Context): ViewPool {
            val width = context.resources.displayMetrics.widthPixels / GridSpanCalculator.calculate(context)
            return ViewPool(calculateLimit(context, width, width), "assets") {
                AssetView(context, initExpectedWidth = width)
            }
        }

        /** The same as [create]. */
        fun forActivity(context: Context): ViewPool = create(context)

        /** The same as [create]: the card width follows the screen width. */
        fun createPoolByAutoWidth(context: Context): ViewPool = create(context)
    }
}
