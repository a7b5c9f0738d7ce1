package animation

import android.view.View

/** Slides a bar at the bottom of a screen in and out of sight. */
object ViewSlider {
    private const val DURATION_MS = 200L

    /** Shows [view] and slides it up into place; a visible view stays where it is. */
    fun slideIn(view: View) {
        if (view.visibility == View.VISIBLE && view.translationY == 0f) return
        view.animate().cancel()
        view.visibility = View.VISIBLE
        view.post {
            view.translationY = view.height.toFloat()
            view.animate().translationY(0f).setDuration(DURATION_MS).start()
        }
    }

    /** Slides [view] down out of sight, then hides it (GONE); a hidden view stays hidden. */
    fun slideOut(view: View) {
        if (view.visibility != View.VISIBLE) return
        view.animate().cancel()
        view.animate().translationY(view.height.toFloat()).setDuration(DURATION_MS)
            .withEndAction {
                view.visibility = View.GONE
                view.translationY = 0f
            }
            .start()
    }
}
