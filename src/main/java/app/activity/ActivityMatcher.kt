package app.activity

import android.app.Activity

/**
 * Tells whether an activity is the one a caller looks for (for example among the open screens).
 */
interface ActivityMatcher {
    fun matches(activity: Activity): Boolean
}
