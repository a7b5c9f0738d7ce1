package transitions

import android.view.View
import utils.fadeIn
import utils.fadeOut

/** Visibility changes that fade instead of jumping. */
object ViewTransitions {
    /** Fades [view] in for [View.VISIBLE], else fades it out to [visibility] (GONE or INVISIBLE). */
    fun setVisibility(view: View, visibility: Int) {
        if (visibility == View.VISIBLE) view.fadeIn() else view.fadeOut(visibility)
    }
}
