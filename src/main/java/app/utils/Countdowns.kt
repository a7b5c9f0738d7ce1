package app.utils

import android.view.View

/** The milliseconds from now until this epoch time (milliseconds); negative once it has passed. */
fun Long.remainingMillis(): Long = this - System.currentTimeMillis()

/**
 * Runs [action] on the view's thread at [timeMillis] (epoch milliseconds), in place of an earlier
 * run of the same action.
 */
fun View.runAt(action: Runnable, timeMillis: Long) {
    removeCallbacks(action)
    postDelayed(action, maxOf(0L, timeMillis.remainingMillis()))
}
