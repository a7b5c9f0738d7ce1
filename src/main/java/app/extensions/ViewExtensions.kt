package app.extensions

import android.view.View

/** Removes the view from the layout at once (GONE), stopping any animation of it. */
fun View.hideViewInstant() {
    animate().cancel()
    visibility = View.GONE
}

/** Makes a removed (GONE) view visible again. */
fun View.showViewFromGone() {
    if (visibility == View.GONE) visibility = View.VISIBLE
}

/** Runs [block] in a child scope that ends when all its children end, and returns its result. */
suspend fun <T> withScope(block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T = kotlinx.coroutines.coroutineScope(block)
