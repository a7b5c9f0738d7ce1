package ext

import android.graphics.Rect
import android.view.View

/** Scrolls the view's scrolling parents smoothly until the view shows, [offset] px below their top edge. */
fun View.animateScrollTo(offset: Int) {
    requestRectangleOnScreen(Rect(0, -offset, width, height), false)
}
