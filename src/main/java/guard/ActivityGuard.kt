package guard

import com.netease.buff.core.BuffActivity

/**
 * Runs user actions only while their screen can still take them.
 */
object ActivityGuard {

    /** Runs [action] unless [activity] is finishing. */
    inline fun runChecked(activity: BuffActivity, action: () -> Unit) {
        if (!activity.finishing) {
            action()
        }
    }
}
