package ext

import android.view.View

/** Removes the view from the layout (GONE). */
fun View.setGone() {
    visibility = View.GONE
}

/** The colour of a colour resource. */
fun android.content.res.Resources.colorInt(id: Int): Int = androidx.core.content.res.ResourcesCompat.getColor(this, id, null)
