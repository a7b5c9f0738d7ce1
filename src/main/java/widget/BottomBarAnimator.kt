package widget

import android.view.View

/**
 * Slides a bottom bar into view or out of it, below its own bottom edge.
 */
object BottomBarAnimator {

    private const val DURATION = 200L

    /** Slides [bar] back in; [onFinished] runs when it is fully shown. */
    fun show(bar: View, onFinished: () -> Unit = {}) {
        bar.animate().cancel()
        bar.animate().translationY(0f).setDuration(DURATION).withEndAction(onFinished).start()
    }

    /** Slides [bar] out below its bottom edge; [onFinished] runs when it is hidden. */
    fun hide(bar: View, onFinished: () -> Unit = {}) {
        bar.animate().cancel()
        bar.animate().translationY(bar.height.toFloat()).setDuration(DURATION).withEndAction(onFinished).start()
    }
}
