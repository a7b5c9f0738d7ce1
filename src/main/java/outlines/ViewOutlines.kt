package outlines

import android.view.View
import android.view.ViewOutlineProvider
import core.OutlineSupport

/** Outlines of views that clip to their shape. */
object ViewOutlines {

    /** Gives [view] the outline of its background, so clipToOutline clips it to that shape. */
    fun applyTo(view: View) {
        if (OutlineSupport.isSupported) {
            view.outlineProvider = ViewOutlineProvider.BACKGROUND
        }
    }
}
