package page

import android.app.Activity

/** Names a page by its activity class: [activityClassName] is the class's full name. */
data class PageRule(val activityClassName: String) {

    /** Whether [activity] is the page this rule names. */
    fun matches(activity: Activity): Boolean = activity.javaClass.name == activityClassName
}
