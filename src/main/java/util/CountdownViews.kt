package util

import android.view.View

/**
 * Keeps a countdown shown in this view current: [refreshRunnable] (which redraws the countdown)
 * runs again in a second, or when the [remainingTime] (milliseconds) ends if that is sooner. A
 * run pending from an earlier bind is dropped first, so one view never runs two countdowns.
 */
fun View.bindCountdown(refreshRunnable: Runnable, remainingTime: Long) {
    removeCallbacks(refreshRunnable)
    if (remainingTime > 0) {
        postDelayed(refreshRunnable, minOf(remainingTime, 1000L))
    }
}
