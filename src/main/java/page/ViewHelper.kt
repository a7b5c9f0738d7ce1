package page

import android.app.Activity
import app.floating.FilterActivityNames

/** Tells which activities never carry the floating view: the ones in [FilterActivityNames]. */
class ViewHelper {

    private val filtered = FilterActivityNames()

    /** Whether [activity] is left without the floating view. */
    fun isExcluded(activity: Activity): Boolean = activity.javaClass.name in filtered
}
