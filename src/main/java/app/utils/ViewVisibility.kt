package app.utils

import android.view.View

/**
 * Fades this view in (to [View.VISIBLE]) or out (to [visibility], GONE or INVISIBLE) over
 * [duration] milliseconds.
 */
fun View.animateVisibility(visibility: Int, duration: Long) {
    animate().cancel()
    if (visibility == View.VISIBLE) {
        if (this.visibility != View.VISIBLE) {
            alpha = 0f
            this.visibility = View.VISIBLE
        }
        animate().alpha(1f).setDuration(duration).start()
    } else {
        animate().alpha(0f).setDuration(duration).withEndAction {
            this.visibility = visibility
            alpha = 1f
        }.start()
    }
}
