package web

import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Keeps horizontal swipes inside the page while it can still scroll that way: [parent] (a pager,
 * say) is asked not to intercept them, and gets the gesture back once the page reaches its edge.
 */
fun WebView.fixHorizontalScrollConflicts(parent: ViewGroup) {
    var lastX = 0f
    setOnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                lastX = event.x
                parent.requestDisallowInterceptTouchEvent(canScrollHorizontally(if (dx > 0) -1 else 1))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
        }
        false
    }
}
