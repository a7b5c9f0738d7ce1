/*
 * A RecyclerView smooth scroller that moves more slowly by a multiplier and ends with the target
 * view centered in the visible box.
 */
package app.ui2

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class SpeedControlledScroller(context: Context, private val speedMultiplier: Int = 20) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // More milliseconds per pixel means a slower scroll, so the default of 20 makes it twenty
        // times slower than the base speed.
        return super.calculateSpeedPerPixel(displayMetrics) * speedMultiplier
    }

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Box center minus view center, ignoring snapPreference: for a box of 0..1000 and a view
        // at 100..300, 500 - 200 = 300.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }
}
