package ui

import android.view.View
import android.view.ViewGroup

/**
 * Turns clipping of the children and of the padding on or off for every group above this view,
 * up to the root it is attached to, so it may draw beyond its parents' bounds.
 */
fun View.setClipToParents(clip: Boolean) {
    var group = parent
    while (group is ViewGroup) {
        group.clipChildren = clip
        group.clipToPadding = clip
        group = group.parent
    }
}
