package utils

import android.view.ViewGroup

/**
 * Sets clipChildren and clipToPadding to [clip] on every parent of this view up to the root, so
 * that the view may (or may not) draw outside its parents' bounds. Parents it has not been added
 * to yet are not reached.
 */
fun android.view.View.clipParents(clip: Boolean) {
    var parent = this.parent
    while (parent is ViewGroup) {
        parent.clipChildren = clip
        parent.clipToPadding = clip
        parent = parent.parent
    }
}
