package utils

import android.view.View

/**
 * Draws attention to the view: it fades to half and back once over [duration] ms.
 */
fun View.highlight(duration: Long = 800L) {
    animate().cancel()
    alpha = 1f
    animate().alpha(0.5f).setDuration(duration / 2).withEndAction {
        animate().alpha(1f).setDuration(duration / 2).start()
    }.start()
}
